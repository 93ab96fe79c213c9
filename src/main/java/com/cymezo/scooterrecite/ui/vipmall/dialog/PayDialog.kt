/*
 * A bottom sheet where the user chooses Alipay or WeChat and then confirms payment. Each selection
 * handler swaps the two check icons and stores the choice in payType. The pay button passes
 * payType to the listener and closes the sheet. Every tap on an option or on pay is recorded with
 * trackEvent under pageName.
 */
package com.cymezo.scooterrecite.ui.vipmall.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.BottomPopupView

/**
 * Description:支付弹框
 */
@SuppressLint("ViewConstructor")
class PayDialog(context: Context) : BottomPopupView(context) {

    /**
     * 支付类型
     * 0->支付宝
     * 1->微信
     */
    private var payType = 0

    /**
     * Passed as the page argument to each of the three trackEvent calls in this class.
     */
    private val pageName = "支付弹窗"

    /**
     * Can be assigned directly or through setOnPayClickListener; both write the same field.
     */
    var mListener: onPayClickLIstener? = null

    /**
     * Declared as a fun interface, so callers can pass a lambda such as setOnPayClickListener {
     * type -> ... }.
     */
    fun interface onPayClickLIstener {
        fun onClick(type: Int)
    }

    fun setOnPayClickListener(listener: onPayClickLIstener) {
        mListener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_pay
    }

    /**
     * Listeners are bound after super.onCreate(), since findViewById looks up views from the
     * layout returned by getImplLayoutId.
     */
    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.closeImg).setOnClickListener(this::onCloseClick)
        findViewById<LinearLayout>(R.id.alipayLayout).setOnClickListener(this::onAlipaySelected)
        findViewById<LinearLayout>(R.id.wechatPayLayout).setOnClickListener(this::onWechatSelected)
        findViewById<MaterialButton>(R.id.payBtn).setOnClickListener(this::onPayClick)
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Both icons are set on every tap, so exactly one option appears selected whatever the
     * previous state was.
     */
    private fun onAlipaySelected(view: View) {
        trackEvent(pageName,"支付宝")

        findViewById<ImageView>(R.id.alipaySelectedImg)
                .setImageResource(R.mipmap.pay_selected)
        findViewById<ImageView>(R.id.wechatpaySelectedImg)
                .setImageResource(R.mipmap.pay_unselected)
        payType = 0
    }

    private fun onWechatSelected(view: View) {
        trackEvent(pageName,"微信")
        findViewById<ImageView>(R.id.alipaySelectedImg)
                .setImageResource(R.mipmap.pay_unselected)
        findViewById<ImageView>(R.id.wechatpaySelectedImg)
                .setImageResource(R.mipmap.pay_selected)
        payType = 1
    }

    private fun onPayClick(v:View){
        trackEvent(pageName,"立即支付")
        // The listener receives payType, 0 for Alipay or 1 for WeChat; with no listener set, the
        // click only records the event and calls dismiss().
        mListener?.onClick(payType)
        dismiss()
    }
}
