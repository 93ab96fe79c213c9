/*
 * A centered popup telling the user that reciting needs a VIP membership, with three ways out:
 * close, share, or open VipMallActivity. Every handler dismisses the popup and then acts through
 * the view's context. Close and VIP each record an event, in different order relative to dismiss;
 * share records none here.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.SpanUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.vipmall.activity.VipMallActivity
import com.cymezo.scooterrecite.util.ShareUtil
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.dialog_no_recite_permission_layout.view.*

class NoRecitePermissionDialog constructor(context: Context) : CenterPopupView(context) {

    private var listener: ClickListener? = null
    private var pageName = "没有背诵权限弹窗"

    private fun handleCloseClick(v: View) {
        dismiss()
        // Tracked after dismissal, whereas the VIP path tracks before it.
        trackEvent(pageName,"关闭")
    }

    private fun handleShareClick(v: View) {
        dismiss()
        // Sharing is handed to ShareUtil with the view's context once the popup is gone.
        ShareUtil.shareForFreeRecite(context)
    }

    private fun handleVipClick(v: View) {
        trackEvent(pageName,"开通VIP")
        dismiss()
        // Started from the view's context with a plain Intent that carries no extras.
        context.startActivity(Intent(context, VipMallActivity::class.java))
    }


    override fun onCreate() {
        super.onCreate()
        // SpanUtils writes into messageTV; only one plain segment is appended, so the text gets no
        // styling.
        SpanUtils.with(messageTV)
            .append("开通会员即可解锁背诵权限，快去开通继续背诵吧！")
            .create()
        closeImg.setOnClickListener {
            handleCloseClick(it)
        }
        shareBtn.setOnClickListener {
            handleShareClick(it)
        }
        okBtn.setOnClickListener {
            handleVipClick(it)
        }
    }

    interface ClickListener {
        /** 点击同意按钮  */
        fun onAgreeClick()

        /** 点击拒绝按钮  */
        fun onDisagreeClick()
    }

    /**
     * 设置按钮点击监听
     */
    fun setClickListener(listener: ClickListener) {
        this.listener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_no_recite_permission_layout
    }

}
