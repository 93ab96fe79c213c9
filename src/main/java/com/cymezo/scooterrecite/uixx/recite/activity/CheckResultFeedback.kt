/*
 * Turns a recite check result's completion status into a sound plus UI changes on the calling
 * activity, which must be both an Activity and a XiaoxueReciteScreen so the function can reach its
 * views and dialogs. Each branch starts one raw sound through ExoPlayerHelper and puts the
 * follow-up work in its callback, so that work runs only after playback ends. A null entity or any
 * other status does nothing.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import android.app.Activity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.Player
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.util.recordUtil.ExoPlayerHelper

/** A child recite screen (English or Chinese), whose dialogs the feedback opens. */
interface XiaoxueReciteScreen {
    fun showStarDialog()
    fun showRestartDialog()
}

/**
 * Plays the feedback sound and updates the recite UI for the given check result.
 * Each sound's callback acts once it reports state 4.
 */
fun <T> checkResultFeedback(activity: T, checkResultEntity: ReciteResultEntity?) where T : Activity, T : XiaoxueReciteScreen {
    when (checkResultEntity?.completion_status) {
        // Status 1 shows the star dialog at once and finishes the activity only after xx_b ends.
        1 -> {
            activity.showStarDialog()
            ExoPlayerHelper.start(activity, R.raw.xx_b) {
                if (it == Player.STATE_ENDED) {
                    activity.finish()
                }
            }
        }
        2 -> {
            // Status 2 shows and plays the high-five animation while xx_c plays, then hides the
            // role list once the sound ends.
            activity.findViewById<LottieAnimationView>(R.id.highFiveView).visibility = View.VISIBLE
            activity.findViewById<LottieAnimationView>(R.id.highFiveView).playAnimation()
            ExoPlayerHelper.start(activity, R.raw.xx_c) {
                if (it == Player.STATE_ENDED) {
                    activity.findViewById<RecyclerView>(R.id.roleRecyclerView).visibility = View.INVISIBLE
                }
            }
        }

        3 -> {
            // Status 3 waits for xx_e to end, then hides the start and reciting panels, shows the
            // restart dialog and panel, and hides the role list.
            ExoPlayerHelper.start(activity, R.raw.xx_e) {
                if (it == Player.STATE_ENDED) {
                    activity.findViewById<ConstraintLayout>(R.id.startReciteLayout).visibility = View.INVISIBLE
                    activity.findViewById<ConstraintLayout>(R.id.recitingLayout).visibility = View.INVISIBLE
                    activity.showRestartDialog()
                    activity.findViewById<ConstraintLayout>(R.id.reStartReciteLayout).visibility = View.VISIBLE
                    activity.findViewById<RecyclerView>(R.id.roleRecyclerView).visibility = View.INVISIBLE
                }
            }
        }
    }
}
