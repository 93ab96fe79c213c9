/*
 * Drives a VIP check-in page: initData asks PunchCardViewModel for the 28-day plan, and
 * createObserver renders the plan's consecutive-day count and records check-in results. Tapping
 * the check-in image opens a share dialog only when the loaded plan reports success, and that
 * dialog's listener triggers punchCard28plan. A check-in result only raises isShowSuccessDialog,
 * and onResume uses the flag once to show a success dialog and reload the plan, or to toast the
 * failure message. Other views open the VIP mall, copy a WeChat ID to the clipboard, or save a
 * bundled QR image to the album.
 */
package com.cymezo.scooterrecite.ui.home.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.VibrateUtils
import com.cymezo.baselib.ext.startActivity
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.Plan28Days
import com.cymezo.scooterrecite.ui.home.dialog.PunchCardForVipDialog
import com.cymezo.scooterrecite.ui.home.dialog.PunchCardSuccessDialog
import com.cymezo.scooterrecite.ui.home.viewmodel.PunchCardViewModel
import com.cymezo.scooterrecite.ui.vipmall.activity.VipMallActivity
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.util.track
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_punchcard_for_vip_layout.*

/** 会员打卡页面 */
class PunchCardForVipActivity : BaseActivity<PunchCardViewModel>() {

    override fun layoutId(): Int = R.layout.activity_punchcard_for_vip_layout

    override fun initView(savedInstanceState: Bundle?) {
        goVipMallImg.setOnClickListener { onGoVipMallClick(it) }
        copyWechatImg.setOnClickListener { onCopyWechatClick(it) }
        punchCardImg.setOnClickListener { onPunchCardClick(it) }
        wechatQRcodeImg.setOnLongClickListener { onWechatQrLongClick(it) }
    }

    override fun initData() {
        mViewModel.get28plan()
    }

    /**打开会员商城 */
    private fun onGoVipMallClick(view: View) {
        startActivity<VipMallActivity>()
        track("ClockoutGoshop")
    }

    /**点击复制微信 */
    private fun onCopyWechatClick(view: View) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("微信", "13000000000")
        clipboard.setPrimaryClip(clipData)

        VibrateUtils.vibrate(500L)
        ToastUtils.showLong("已复制微信号: 13000000000")
        track("ClockoutCopywechat")
    }

    /**点击打卡按钮 */
    private fun onPunchCardClick(view: View) {
        // Reads the last loaded plan; until get28plan has delivered a value it is null, and the
        // tap only sends the track event.
        val plan28Days = mViewModel.plan28Days.value
        if (plan28Days != null) {
            if (plan28Days.isSuccess()) {
                //打开分享打卡弹框
                punchCardForVipDialog = PunchCardForVipDialog(this, plan28Days)
                // The listener closes the dialog and then submits the check-in, so the check-in
                // request only starts from inside the share dialog.
                punchCardForVipDialog?.setClickListener {
                    shareDialogDismiss()
                }
                XPopup.Builder(this).asCustom(punchCardForVipDialog!!).show()
            } else plan28Days.msg?.toast()
        }
        track("ShareClockout")
    }

    var punchCardForVipDialog: PunchCardForVipDialog? = null

    private fun shareDialogDismiss() {
        punchCardForVipDialog?.dismiss()
        mViewModel.punchCard28plan()
    }

    /**长按微信二维码图片 */
    private fun onWechatQrLongClick(view: View): Boolean {
        // save2Album returns null on failure; both branches return false, so the long click is
        // never reported as consumed.
        if (ImageUtils.save2Album(ImageUtils.getBitmap(R.mipmap.wechat_qrcode), Bitmap.CompressFormat.JPEG, true) == null) {
            "保存失败！".toast()
            return false
        }
        VibrateUtils.vibrate(500L)
        "保存到本地相册成功！".toast()
        return false
    }

    override fun createObserver() {
        mViewModel.plan28Days.observe(this) { updatePunchCardView(it) }
        mViewModel.punchCardResponse.observe(this) { onPunchCardStatusChanged(it) }
    }

    private fun updatePunchCardView(plan28Days: Plan28Days) {
        activityTimeTv.text = plan28Days.activity_cycle
        // Splits the streak into tens and units digits for two text views, e.g. 27 days gives 2
        // and 7; a streak of 100 or more puts 10 in the tens view.
        val number1 = plan28Days.progress.continuity_recite_days / 10
        val number2 = plan28Days.progress.continuity_recite_days % 10
        number1Tv.text = number1.toString()
        number2Tv.text = number2.toString()
    }

    //打卡状态变化后，在onResume中显示打卡成功的对话框
    var isShowSuccessDialog = false

    private fun onPunchCardStatusChanged(plan28Days: Plan28Days) {
        // Only a flag is set here; onResume then reads the response from the view model rather
        // than from this parameter.
        isShowSuccessDialog = true
    }

    override fun onResume() {
        super.onResume()
        if (isShowSuccessDialog) {
            //需执行一次
            isShowSuccessDialog = false
            val plan28Days = mViewModel.punchCardResponse.value ?: return
            if (plan28Days.isSuccess()) {     //打卡成功，显示成功对话框
                XPopup.Builder(this).asCustom(PunchCardSuccessDialog(this)).show()
                mViewModel.get28plan()
            } else {      //打卡失败
                val message = plan28Days.msg
                if (message != null) {
                    message.toast()
                }
            }
        }
    }
}
