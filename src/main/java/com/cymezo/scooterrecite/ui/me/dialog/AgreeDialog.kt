/*
 * Shows a centered popup that asks the user to accept the user agreement and the privacy policy.
 * onCreate fills in the title, the message and the button texts. The two bracketed titles in the
 * message are clickable spans, and each opens a bundled asset page in WebPageActivity. Each button
 * dismisses the dialog first and then calls the listener given to setClickListener: left means
 * reject and right means agree. If no listener was set, a button only closes the dialog.
 */
package com.cymezo.scooterrecite.ui.me.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.blankj.utilcode.util.SpanUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.common.activity.WebPageActivity
import com.lxj.xpopup.core.CenterPopupView

import kotlinx.android.synthetic.main.common_custom_dialog_layout.view.*

@SuppressLint("ViewConstructor")
class AgreeDialog(context: Context) : CenterPopupView(context) {
    // Null until setClickListener is called; calling it again replaces the earlier listener.
    private var customDialogListener: CustomDialogListener? = null
    // The spans keep the dialog's constructor context and use it to start WebPageActivity.
    private val userProtocolClickListener = UserProtocolClickListener(context)
    private val privacyProtocolClickListener = PrivacyProtocolClickListener(context)
    override fun getImplLayoutId(): Int {
        return R.layout.common_custom_dialog_layout
    }

    @SuppressLint("ResourceType")
    override fun onCreate() {
        super.onCreate()
        titleTv.text = "提示"
        rightBtn.text = "同意"
        leftBtn.text = "拒绝"
        // setClickSpan applies to the segment appended just before it, so only the two bracketed
        // titles respond to taps, not the connecting text.
        SpanUtils.with(messageTV)
            .append("你是否已阅读并同意")
            .append("《用户协议》")
            .setClickSpan(userProtocolClickListener)
            .append("和")
            .append("《隐私政策》")
            .setClickSpan(privacyProtocolClickListener)
            .create()
        // The dialog is dismissed before the callback runs, so the listener sees it already
        // closing.
        leftBtn.setOnClickListener{
            dismiss()
            customDialogListener?.onLeftBtnClick()
        }
        rightBtn.setOnClickListener {
            dismiss()
            customDialogListener?.onRightBtnClick()
        }
    }

    fun setClickListener(customDialogListener: CustomDialogListener) {
        this.customDialogListener = customDialogListener
    }

    interface CustomDialogListener {
        fun onLeftBtnClick()
        fun onRightBtnClick()
    }

    /**
     * 隐私政策
     */
    private class PrivacyProtocolClickListener : ClickableSpan {
        private var context: Context

        constructor(context: Context) : super() {
            this.context = context
        }

        override fun onClick(widget: View) {
            WebPageActivity.actionStart(context, "file:////android_asset/privacy-scooter-recite/index.html")
        }

        /**
         * Draws the link text in blue without an underline, in place of the default link style.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.BLUE
            ds.isUnderlineText = false
        }
    }

    /**
     *  用户协议
     */
    private class UserProtocolClickListener : ClickableSpan {
        private var context: Context
        constructor(context: Context) : super() {
            this.context = context
        }
        override fun onClick(widget: View) {
            WebPageActivity.actionStart(context, "file:////android_asset/agreement-scooter-recite/index.html")
        }
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.BLUE
            ds.isUnderlineText = false
        }
    }
}
