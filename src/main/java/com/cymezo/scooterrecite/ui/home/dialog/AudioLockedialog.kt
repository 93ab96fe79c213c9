/*
 * Tells the user a piece of audio is locked and offers the membership mall. onCreate builds the
 * message as one span with its middle piece in bold, wires the close icon and the OK button, and
 * sends a Freetimes tracking event when the popup is built. Both buttons dismiss the popup; OK
 * then starts VipMallActivity with a plain intent from the popup's context.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.vipmall.activity.VipMallActivity
import com.cymezo.scooterrecite.util.track
import com.lxj.xpopup.core.CenterPopupView

/**
 * 音频锁定弹窗
 */
class AudioLockedialog(context: Context):CenterPopupView(context) {

    private var mListener:ClickListener?=null

    interface ClickListener {
        fun onAgreeClick()
        fun onDisagreeClick()
    }

    fun setClickListener(listener:ClickListener){
        this.mListener=listener
    }

    /**
     * 关闭事件
     */
    private fun onCloseClick(view: View){
        dismiss()
    }

    /**
     * 确定按钮事件
     */
    private fun onOkClick(view: View){
        dismiss()
        context.startActivity(Intent(context,VipMallActivity::class.java))
    }

    override fun onCreate() {
        super.onCreate()
        // SpanUtils appends the three pieces in order, and create() sets the combined text on
        // messageTV, replacing whatever text the layout gave it.
        SpanUtils.with(findViewById(R.id.messageTV))
            .append("前往")
            .append("商城").setBold()
            .append("开通会员即可内容无限次播放")
            .create()
        findViewById<ImageView>(R.id.closeImg).setOnClickListener(this::onCloseClick)
        this.findViewById<MaterialButton>(R.id.okBtn).setOnClickListener(this::onOkClick)
        track("Freetimes")
    }

    override fun getImplLayoutId()= R.layout.dialog_audio_locked_layout
}
