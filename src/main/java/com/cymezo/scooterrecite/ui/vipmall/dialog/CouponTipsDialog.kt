package com.cymezo.scooterrecite.ui.vipmall.dialog

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.CenterPopupView

class CouponTipsDialog(context: Context) : CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        findViewById<MaterialButton>(R.id.leftBtn).setOnClickListener(this::onLeftClick)
        findViewById<MaterialButton>(R.id.okBtn).setOnClickListener(this::onOkClick)
    }

    private fun onLeftClick(v:View){
        // Both buttons dismiss; only the left one also finishes the top activity (the mall), so
        // it acts beyond this dialog.
        dismiss()
        ActivityUtils.getTopActivity().finish()
    }

    private fun onOkClick(v:View){
        dismiss()
    }


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_coupon_tips_layout
    }
}
