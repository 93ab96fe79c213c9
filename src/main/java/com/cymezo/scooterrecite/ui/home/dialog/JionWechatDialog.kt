/*
 * A centered popup that shows a group QR code from a fixed remote image and lets the user save it
 * to the album or close it. The image is loaded with both the memory and disk caches turned off,
 * so each time the popup is created the image is fetched again. onDismiss forwards each dismissal
 * to the optional listener before the base handling runs.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.VibrateUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.captureView
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.util.trackEvent
import com.cymezo.scooterrecite.util.track
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.dialog_jion_wechat.view.*

/**
 * 加入微信群二维码弹窗，可保存二维码图片
 */
class JionWechatDialog constructor(context: Context) : CenterPopupView(context) {

    private var listener: ClickListener? = null

    val pageName = "活动规则弹窗"

    private fun handleCloseClick(v: View) {
        // This event is recorded under pageName only when the close button is pressed; saving does
        // not record it.
        trackEvent(pageName,"关闭")
        dismiss()
    }

    // The dialog is dismissed before the QR view is captured to a bitmap and saved as JPEG. The
    // success toast and tracking follow only a save that made a file.
    private fun handleSaveClick(v: View) {
        dismiss()
        val img =
            captureView(qrcodeImg);
        // save2Album returns null when no file was written; the failure toast then ends the
        // method, with no vibration or tracking.
        if (ImageUtils.save2Album(img,Bitmap.CompressFormat.JPEG,true) == null) {
            "保存失败！".toast()
            return
        }
        VibrateUtils.vibrate(500L)
        "保存成功！".toast()
        track("ClockoutSave")
    }


    override fun onCreate() {
        super.onCreate()
        // Skipping both caches means a changed image at the same address is shown on the next open
        // rather than a stored copy.
        Glide.with(this@JionWechatDialog)
            .load("https://static.example/shop/group_qrcode.jpeg")
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(qrcodeImg)
        closeImg.setOnClickListener {
            handleCloseClick(it)
        }
        saveBtn.setOnClickListener {
            handleSaveClick(it)
        }
    }

    override fun onDismiss() {
        // The listener is called before the base class finishes its dismiss handling; with no
        // listener registered, nothing is called.
        listener?.onDismiss()
        super.onDismiss()
    }

    interface ClickListener {
        /** 弹窗关闭  */
        fun onDismiss()
    }

    /**
     * 设置按钮点击监听
     */
    fun setClickListener(listener: ClickListener) {
        this.listener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_jion_wechat
    }

}
