/*
 * Centered popup from the xiaoxue_star_dialog layout that starts the starView Lottie animation as
 * soon as it is created and closes when the collect image is tapped.
 */
package com.cymezo.scooterrecite.uixx.home.dialog

import android.content.Context
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.CenterPopupView

class XiaoxueStarDialog(context: Context) : CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()

        findViewById<LottieAnimationView>(R.id.starView).playAnimation()

        findViewById<ImageView>(R.id.collect).setOnClickListener {
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.xiaoxue_star_dialog
    }
}
