/*
 * Bottom popup from the xiaoxue_start_recite_dialog layout; tapping the clickView area dismisses
 * it, and no listener or result is passed back.
 */
package com.cymezo.scooterrecite.uixx.home.dialog

import android.content.Context
import android.widget.RelativeLayout
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.BottomPopupView

class XiaoxueStartReciteDialog(context: Context) : BottomPopupView(context) {

    override fun onCreate() {
        super.onCreate()

        findViewById<RelativeLayout>(R.id.clickView).setOnClickListener {
            dismiss()
        }
    }
    override fun getImplLayoutId(): Int {
        return R.layout.xiaoxue_start_recite_dialog
    }
}
