/*
 * Flies the star animation view from where it sits to the star count image, then hides it and
 * moves it back to the given coordinates. The work runs as a coroutine on the activity's scope, so
 * waiting between the move and the reset does not block the caller.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.cymezo.scooterrecite.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class StarAnimRunnable(
    private val activity: XiaoxueReciteMainActivity,
    private val x: Float,
    private val y: Float,
) : Runnable {
    override fun run() {
        activity.launch {
            val starAnim = activity.findViewById<View>(R.id.starAnimView) as LottieAnimationView
            starAnim.alpha = 1f
            val startNumImg = activity.findViewById<View>(R.id.starNumImg) as ImageView
            // This offset puts the star's centre on the image's x and y. For example, image x 300,
            // star x 100 and width 40 give 180.
            val startX = startNumImg.x - (starAnim.x + starAnim.width / 2)
            val startY = startNumImg.y - (starAnim.y + starAnim.height / 2)
            val xAnimator: ObjectAnimator = ObjectAnimator.ofFloat(starAnim, "translationX", 0F, startX)
            val yAnimator: ObjectAnimator = ObjectAnimator.ofFloat(starAnim, "translationY", 0F, startY)
            val animatorSet = AnimatorSet()
            animatorSet.play(xAnimator).with(yAnimator)
            animatorSet.duration = 950
            animatorSet.start()

            // Waiting past the 950 ms animation makes the reset land after the move ends.
            delay(1000)
            starAnim.alpha = 0f
            // Setting x and y rewrites the translation, which undoes the animated offset.
            starAnim.x = x
            starAnim.y = y
        }
    }
}
