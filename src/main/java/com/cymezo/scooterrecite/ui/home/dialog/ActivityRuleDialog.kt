/*
 * Shows a rules popup whose only control, the close button, sends a tracking event under pageName
 * and then dismisses it. onDismiss passes the close on to the optional listener before letting the
 * base class finish, so callers can react once the popup goes.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.view.View
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.CenterPopupView

/**
 * 活动规则
 */
class ActivityRuleDialog(context: Context):CenterPopupView(context) {

    /**
     * Stays null unless setClickListener is called.
     */
    private var mListener:ClickListener?=null

    fun interface ClickListener {
        fun onDismiss()
    }

    fun setClickListener(listener:ClickListener){
        this.mListener=listener
    }

    val pageName="活动规则弹窗"

    /**
     * 关闭事件
     */
    private fun onCloseClick(view: View){
        trackEvent(pageName,"关闭")
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<MaterialButton>(R.id.closeBtn).setOnClickListener(this::onCloseClick)
    }

    override fun onDismiss() {
        mListener?.onDismiss()
        super.onDismiss()
    }

    override fun getImplLayoutId()= R.layout.dialog_activity_rule_layout
}
