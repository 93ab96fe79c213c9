/*
 * Shows a centered consent popup whose message holds tappable phrases, each opening a bundled HTML
 * page in WebPageActivity. The popup library inflates the layout from getImplLayoutId and then
 * calls onCreate, which builds the message and wires the agree and disagree buttons. Button taps
 * go to the ClickListener set through setClickListener; if none has been set, the taps do nothing.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.common.activity.WebPageActivity
import com.lxj.xpopup.core.CenterPopupView

class PrivacyProtocolDialog(context: Context) : CenterPopupView(context) {

    /**
     * Stays null until setClickListener is called; the handlers use safe calls, so taps before
     * then are ignored.
     */
    private var listener: ClickListener? = null

    /**
     * Each span opens its page from the app's assets through WebPageActivity, using the popup's
     * own context.
     */
    val privacyProtocolClickListener: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            WebPageActivity.actionStart(context, "file:////android_asset/privacy-scooter-recite/index.html")
        }

        // Overriding updateDrawState replaces the default link styling, which would otherwise come
        // from the paint's link color and an underline.
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.BLUE     // 设置文字颜色
            ds.isUnderlineText = false // 设置是否显示下划线
        }
    }

    val vipAgreementClickListener: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            WebPageActivity.actionStart(context, "file:////android_asset/agreement-member-services/index.html")
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.BLUE     // 设置文字颜色
            ds.isUnderlineText = false // 设置是否显示下划线
        }
    }

    val userAgreementClickListener: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            WebPageActivity.actionStart(context, "file:////android_asset/agreement-scooter-recite/index.html")
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.BLUE     // 设置文字颜色
            ds.isUnderlineText = false // 设置是否显示下划线
        }
    }

    val childAgreementClickListener: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            WebPageActivity.actionStart(context, "file:////android_asset/privacy-child/index.html")
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.BLUE     // 设置文字颜色
            ds.isUnderlineText = false // 设置是否显示下划线
        }
    }


    override fun getImplLayoutId(): Int = R.layout.dialog_privacy_protocol

    /**
     * Neither handler dismisses the popup; they only pass the tap on to the listener.
     */
    private fun handleAgreeClick(view: View) {
        listener?.onAgreeClick()
    }

    private fun handleDisagreeClick(view: View) {
        listener?.onDisagreeClick()
    }

    override fun onCreate() {
        super.onCreate()
        // SpanUtils applies each setClickSpan to the text appended just before it, so every span
        // must directly follow its own phrase. create() then writes the built text into messageTV.
        SpanUtils.with(findViewById<TextView>(R.id.messageTV))
                .appendLine("感谢您的下载和使用。")
                .append("我们非常重视您的个人信息和隐私保护，为了更好的保障您的权益，在使用产品前，请认真阅读")
                .append("用户协议、").setClickSpan(userAgreementClickListener)
                .append("用户隐私政策、").setClickSpan(privacyProtocolClickListener)
                .append("儿童用户隐私政策").setClickSpan(childAgreementClickListener)
                .appendLine("的全部内容，同意并接受全部条款后即可开始使用我们的产品和服务。")
                .create()

        findViewById<MaterialButton>(R.id.agreeBtn).setOnClickListener { handleAgreeClick(it) }
        findViewById<MaterialButton>(R.id.disagreeBtn).setOnClickListener { handleDisagreeClick(it) }
    }

    fun setClickListener(listener: ClickListener) {
        this.listener = listener
    }

    /**
     * The caller implements this to react to the user's choice; each method runs once per tap on
     * its button.
     */
    interface ClickListener {
        fun onAgreeClick()
        fun onDisagreeClick()
    }

}
