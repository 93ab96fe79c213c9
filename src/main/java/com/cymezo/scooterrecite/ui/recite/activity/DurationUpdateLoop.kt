/*
 * Polls the shared ExoPlayerHelper player from a coroutine and writes its remaining time into
 * durationTv, logging each value. The loop exits at the first check that finds the player not
 * playing.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.recordUtil.ExoPlayerHelper
import kotlinx.coroutines.delay

internal class DurationUpdateLoop(
    private val activity: ReciteEnglishMainActivity
) {
    // Shows the remaining seconds every 200 ms until playback stops.
    suspend fun run() {
        while (ExoPlayerHelper.mExoPlayer?.isPlaying!!) {
            val duration = ExoPlayerHelper.mExoPlayer?.duration
            val position = ExoPlayerHelper.mExoPlayer?.currentPosition
            activity.findViewById<TextView>(R.id.durationTv).text =
                duration?.let {
                    (it - position!!) / 1000
                }.toString()
            LogUtils.d(activity.findViewById<TextView>(R.id.durationTv).text)
            delay(200)
        }
    }
}
