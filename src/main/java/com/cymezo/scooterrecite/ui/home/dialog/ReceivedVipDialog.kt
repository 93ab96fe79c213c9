/*
 * Shows a centered popup about a received membership, whose OK button records a "关闭" event under
 * pageName and dismisses. The onDismiss override forwards every dismissal to the optional
 * ClickListener, not just dismissals from the button.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.CenterPopupView

/**
 *领取VIP弹框
 */
class ReceivedVipDialog(context: Context) : CenterPopupView(context) {

    fun interface ClickListener {
        fun onDismiss()
    }

    private var clickListener: ClickListener? = null

    /**
     * Used as the page label passed to trackEvent.
     */
    val pageName = "领取7天会员对话框"

    fun setClickListener(listener: ClickListener) {
        clickListener = listener
    }

    private fun onCloseClick(view: View) {
        trackEvent(pageName, "关闭")
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<AppCompatButton>(R.id.okBtn).setOnClickListener(this::onCloseClick)
    }

    /**
     * Runs on any dismissal path, so the listener is told before the base class finishes its own
     * dismiss handling.
     */
    override fun onDismiss() {
        clickListener?.onDismiss()
        super.onDismiss()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_receive_vip_layout
    }

}
