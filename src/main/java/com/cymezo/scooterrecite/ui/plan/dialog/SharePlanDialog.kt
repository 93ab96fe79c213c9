/*
 * Bottom sheet for sharing one plan. It can copy a link built from the plan id, share that link
 * through WeChat to a chat or to Moments, or cancel, and every choice dismisses the popup.
 * planTitle is used only by the two WeChat shares. Handlers are attached in onCreate to the layout
 * rows, so those ids must exist in dialog_share_plan.
 */
package com.cymezo.scooterrecite.ui.plan.dialog

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.VibrateUtils
import com.blankj.utilcode.util.ConvertUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.util.APKUtil
import com.cymezo.scooterrecite.util.ShareUtil
import com.lxj.xpopup.core.BottomPopupView

@SuppressLint("ViewConstructor")
class SharePlanDialog(
    context: Context,
    val planId: Int,
    val planTitle: String
) :
    BottomPopupView(context) {

    private fun onCopyLinkClick(view: View) {
        val clipboard: ClipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The link is the configured prefix with the id appended as text: for example, id 42 gives
        // SHARE_PLAN_URL followed by 42.
        clipboard.setPrimaryClip(ClipData.newPlainText("链接", Config.SHARE_PLAN_URL + planId))
        VibrateUtils.vibrate(500)
        ToastUtils.showLong("已复制链接")
        dismiss()
        // A second, shorter vibration fires after dismissing, so the copy is confirmed by a 500 ms
        // vibration, a toast, then a 300 ms vibration.
        VibrateUtils.vibrate(300)
    }

    private fun onWechatShareClick(view: View) {
        // Without WeChat installed nothing is shared and no message appears; the popup just
        // closes.
        if (APKUtil.isInstallWX()) {
            val bitmap = ConvertUtils.drawable2Bitmap(ContextCompat.getDrawable(context, R.drawable.ic_launcher))
            ShareUtil
                .shareWeb(Config.SHARE_PLAN_URL + planId, planTitle, "给你分享我的背诵计划，快来添加和我一起来背吧~！", bitmap, false)
        }
        dismiss()
    }

    private fun onMomentsShareClick(view: View) {
        if (APKUtil.isInstallWX()) {
            val bitmap = ConvertUtils.drawable2Bitmap(ContextCompat.getDrawable(context, R.drawable.ic_launcher))
            ShareUtil
                .shareWeb(Config.SHARE_PLAN_URL + planId, planTitle, "给你分享我的背诵计划，快来添加和我一起来背吧~！", bitmap, true)
        }
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ConstraintLayout>(R.id.shareURLLayout).setOnClickListener(::onCopyLinkClick)
        findViewById<ConstraintLayout>(R.id.shareWechatLayout).setOnClickListener(::onWechatShareClick)
        findViewById<ConstraintLayout>(R.id.sharePengyouLayout).setOnClickListener(::onMomentsShareClick)
        findViewById<TextView>(R.id.cancelTv).setOnClickListener(::onCancelClick)
    }

    override fun getImplLayoutId(): Int {
        return com.cymezo.scooterrecite.R.layout.dialog_share_plan
    }

}
