/*
 * Centered popup that plays the finish.json Lottie animation. Tapping the animation is the only
 * wired way to dismiss it.
 */
package com.cymezo.scooterrecite.ui.plan.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.CenterPopupView

@SuppressLint("ViewConstructor")
class PlanFinishDialog(
    context: Context,
) :
    CenterPopupView(context) {

    private fun onCloseClick(view: View) {
        dismiss()
    }

    override fun onCreate() {
        // The animation is loaded by asset name, so finish.json must be present in the app assets.
        findViewById<LottieAnimationView>(R.id.img).setAnimation("finish.json")
        findViewById<LottieAnimationView>(R.id.img).setOnClickListener(::onCloseClick)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_plan_finish
    }

}
