/*
 * Shows a promotional popup whose close icon and main button each send a tracking event under
 * pageName. onCreate wires both buttons and clears the cached show flag through
 * CacheUtil.setShowActivityDialog(false) as soon as the popup is built, so the flag is cleared
 * even if the user taps nothing. The main button starts ActivityActivity without calling dismiss.
 * When the popup closes, onDismiss notifies the optional listener first.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.home.activity.ActivityActivity
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.CenterPopupView

class ActivityDialog(context: Context):CenterPopupView(context) {

    private var mListener:ClickListener?=null

    fun interface ClickListener {
        fun onDismiss()
    }

    fun setClickListener(listener:ClickListener){
        this.mListener=listener
    }

    /**
     * Page name shared by the two tracking events sent from this popup.
     */
    val pageName="超嗨双11弹窗"

    /**
     * 关闭事件
     */
    private fun onCloseClick(view: View){
        trackEvent(pageName,"关闭")
        dismiss()
    }

    /**
     * 确定按钮事件
     */
    private fun onOkClick(view: View){
        ActivityUtils.startActivity(ActivityActivity::class.java)
        trackEvent(pageName,"戳我领取")
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.closeImg).setOnClickListener(this::onCloseClick)
        this.findViewById<MaterialButton>(R.id.okBtn).setOnClickListener(this::onOkClick)
        CacheUtil.setShowActivityDialog(false)
    }

    override fun onDismiss() {
        mListener?.onDismiss()
        super.onDismiss()
    }

    override fun getImplLayoutId()= R.layout.dialog_activity_layout
}
