/*
 * Shows a centered popup with activity rules and a close button that logs and dismisses.
 * Overriding onDismiss lets a registered listener hear of every dismissal, not only one caused by
 * the close button.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.CenterPopupView

class ShareForVipRule2Dialog(context: Context) : CenterPopupView(context) {

    val pageName: String = "活动规则弹窗"

    override fun getImplLayoutId(): Int = R.layout.dialog_receive_vip_rule_layout


    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_close_vip_rule).setOnClickListener { onCloseClick(it) }
    }

    private fun onCloseClick(view: View) {
        trackEvent(pageName, "关闭")
        dismiss()
    }


    interface ClickListener {
        fun onDismiss()
    }

    private var mListener: ClickListener? = null

    /**
     * The listener runs before the library's own dismiss handling, and only if one was set through
     * setClickListener.
     */
    override fun onDismiss() {
        mListener?.onDismiss()
        super.onDismiss()
    }

    fun setClickListener(listener: ClickListener) {
        mListener = listener
    }
}
