/*
 * Shows a centered popup that asks for the camera, microphone or album permission. It fills the
 * popup's image, title and message from mType when the popup is created, and wires its two
 * buttons. Cancel only dismisses the popup. Agree dismisses it and then calls the listener passed
 * to setClickListener. The listener has to be set before the user taps agree, or agree does
 * nothing beyond dismissing.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * mType picks the content shown. A value other than the three TYPE_ constants matches no branch,
 * so the layout's default image and texts stay as they are while both buttons still work.
 */
class RequestPermissionDialog(context: Context, val mType: Int) : CenterPopupView(context) {


    /**
     * Stays null until setClickListener is called, and the safe call in onAgreeClickHandler skips
     * notifying in that case.
     */
    private var mListener: ClickListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_request_permission_layout
    }

    override fun onCreate() {
        super.onCreate()
        when (mType) {
            TYPE_CAMERA -> {
                findViewById<ImageView>(R.id.img).setImageResource(R.mipmap.permission_camera)
                findViewById<TextView>(R.id.titlleTv).text = "申请相机使用权限"
                findViewById<TextView>(R.id.msgTv).text = "允许相机使用权限，以拍摄图片导入进行拍照识别，提取文字内容"
            }
            TYPE_MIC -> {
                findViewById<ImageView>(R.id.img).setImageResource(R.mipmap.permission_mic)
                findViewById<TextView>(R.id.titlleTv).text = "申请麦克风使用权限"
                findViewById<TextView>(R.id.msgTv).text = "允许麦克风使用权限，以录入背诵语音进行语音识别判断背诵对错"
            }
            TYPE_ALBUM -> {
                findViewById<ImageView>(R.id.img).setImageResource(R.mipmap.permission_album)
                findViewById<TextView>(R.id.titlleTv).text = "申请相册使用权限"
                findViewById<TextView>(R.id.msgTv).text = "允许相册使用权限，以提取图片导入进行拍照识别，提取文字内容"
            }
        }
        // Both click handlers are attached after the type-specific content is set, for every mType
        // value.
        findViewById<MaterialButton>(R.id.cancelBtn).setOnClickListener { onCancelClick(it) }
        findViewById<MaterialButton>(R.id.okBtn).setOnClickListener { onAgreeClickHandler(it) }
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onAgreeClickHandler(view: View) {
        // The popup is dismissed first and the listener is notified afterwards, so any follow-up
        // the listener starts comes after the dismiss request.
        dismiss()
        mListener?.onAgreeClick()
    }

    fun setClickListener(listener: ClickListener) {
        mListener = listener
    }

    interface ClickListener {

        fun onAgreeClick()
    }

    /**
     * These are the only mType values that onCreate recognizes.
     */
    companion object {

        /* 相机使用权限 */
        const val TYPE_CAMERA = 0

        // 麦克风
        const val TYPE_MIC = 1

        // 相册
        const val TYPE_ALBUM = 2
    }
}
