/*
 * Counts down the remaining playback time, in whole seconds, on the duration text view while the
 * shared ExoPlayer reports that it is playing, refreshing about every 200 ms.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import android.widget.TextView
import com.blankj.utilcode.util.i0
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.recordUtil.ExoPlayerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DurationUpdateCoroutine(private val activity: ReciteMainActivity) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        while (ExoPlayerHelper.getMExoPlayer()?.isPlaying!!) {
            val duration = ExoPlayerHelper.getMExoPlayer()?.duration
            val currentPosition = ExoPlayerHelper.getMExoPlayer()?.currentPosition
            // Long division truncates: a duration of 65400 ms and a position of 12000 ms give
            // 53400 / 1000 = 53.
            val time = duration?.minus(currentPosition!!)?.div(1000)
            activity.findViewById<TextView>(R.id.durationTv).text = "$time"
            i0.l(activity.findViewById<TextView>(R.id.durationTv).text)
            delay(200)
        }
    }
}
