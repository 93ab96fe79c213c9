/*
 * Shows a bottom popup card with today's date, the attendance day count given to the constructor
 * and one random line from ChickenBloodText.textList. Both share buttons and the save button
 * capture resultLayout as a bitmap at the moment of the click, so the image holds whatever the
 * card shows then. The two share actions differ only in the boolean passed to
 * ShareUtil.shareImage.
 */
package com.cymezo.scooterrecite.ui.me.dialog

import android.content.Context
import android.graphics.Bitmap
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.VibrateUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.config.ChickenBloodText
import com.cymezo.scooterrecite.util.ShareUtil
import com.cymezo.scooterrecite.util.captureView
import com.cymezo.scooterrecite.util.toast
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.dialog_share_attendance_layout.view.*
import java.text.SimpleDateFormat

class ShareAttendanceDialog(context: Context, val days: Int) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_share_attendance_layout
    }

    override fun onCreate() {
        // The pattern gives a four-digit year, two-digit month and two-digit day joined by
        // slashes, in the device's default time zone.
        val sdf = SimpleDateFormat("yyyy/MM/dd")
        timeTv.text = sdf.format(System.currentTimeMillis())
        attendanceDaysTv.text = days.toString()
        // random() throws on an empty list, so textList must hold at least one entry.
        chickenBloodText.text = ChickenBloodText.textList.random()

        wechatLayout.setOnClickListener { shareToWechat() }
        pengyouquanLayout.setOnClickListener { shareToMoments() }
        downloadLayout.setOnClickListener { saveImage() }
        cancelTv.setOnClickListener { onCancelClick() }
    }

    private fun shareToWechat() {
        ShareUtil.shareImage(resultLayout.captureView(), false)
    }

    private fun shareToMoments() {
        ShareUtil.shareImage(resultLayout.captureView(), true)
    }

    private fun saveImage() {
        // Saves the captured view as JPEG; a failed save (no file) shows a failure toast instead.
        if (ImageUtils.save2Album(resultLayout.captureView(), Bitmap.CompressFormat.JPEG, true) == null) {
            toast("保存失败！")
            return
        }
        VibrateUtils.vibrate(500)
        toast("保存成功！")
    }

    private fun onCancelClick() {
        dismiss()
    }
}
