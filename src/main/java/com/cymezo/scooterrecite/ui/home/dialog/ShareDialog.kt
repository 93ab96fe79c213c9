/*
 * Shows a bottom sheet for sharing a recitation result: the user can copy a share URL or send an
 * image to WeChat chat or Moments through ShareUtil.shareImage. A caller stores the bitmap and id
 * with shareImage before the popup is created, because onCreate reads mShareId only once to decide
 * whether the URL row is shown. Each action except cancel first logs a trackEvent under pageName.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.VibrateUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.util.ShareUtil
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.BottomPopupView

@SuppressLint("ViewConstructor")
class ShareDialog(context: Context) : BottomPopupView(context) {

    val pageName: String = "分享背诵结果弹窗"

    override fun getImplLayoutId() = R.layout.dialog_share

    var mShareBitmap: Bitmap? = null
    var mShareId: String? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        // A null or empty id hides the whole URL row; otherwise urlTv shows Config.SHARE_VOICE_URL
        // followed by the id, so an id "abc" shows the base URL with "abc" appended.
        if (mShareId.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.urlLayout).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.urlTv).text = Config.SHARE_VOICE_URL + mShareId
        }

        findViewById<TextView>(R.id.copyTv).setOnClickListener { copyShareUrl(it) }
        findViewById<ConstraintLayout>(R.id.shareWechatLayout).setOnClickListener { shareToWechat(it) }
        findViewById<ConstraintLayout>(R.id.sharePengyouLayout).setOnClickListener { shareToMoments(it) }
        findViewById<TextView>(R.id.cancelTv).setOnClickListener { onCancelClick(it) }
    }

    private fun copyShareUrl(view: View) {
        trackEvent(pageName, "复制")
        val clip = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is built the same way as the text shown in urlTv; "url" is only the
        // clip's label.
        clip.setPrimaryClip(ClipData.newPlainText("url", Config.SHARE_VOICE_URL + mShareId))
        // VibrateUtils.vibrate(300) runs before the toast, so the toast only appears after it returns.
        VibrateUtils.vibrate(300)
        ToastUtils.showLong("已复制url: ${Config.SHARE_VOICE_URL + mShareId}")
    }

    private fun shareToWechat(view: View) {
        trackEvent(pageName, "微信")
        // The boolean picks the target: false here for a chat, true in shareToMoments. The !!
        // needs a non-null bitmap stored through shareImage before the tap, or it throws
        // NullPointerException.
        ShareUtil.shareImage(mShareBitmap!!, false)
        dismiss()
    }

    private fun shareToMoments(view: View) {
        trackEvent(pageName, "朋友圈")
        ShareUtil.shareImage(mShareBitmap!!, true)
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    /**
     * Only stores both values. If this runs after onCreate, the visibility of the URL row is not
     * updated, but the copy and share actions still read the new values.
     */
    fun shareImage(shareBitmap: Bitmap?, shareId: String? = null) {
        this.mShareBitmap = shareBitmap
        this.mShareId = shareId
    }
}
