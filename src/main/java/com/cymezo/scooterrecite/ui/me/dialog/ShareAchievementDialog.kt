/*
 * Shows a bottom popup with the cached user's nickname and the achievement's completion image, and
 * shares or saves a snapshot of resultLayout. Each action captures the layout again when tapped,
 * so the image matches what is on screen at that moment. The two share buttons both call
 * ShareUtil.shareImage and differ only in the boolean they pass. Download saves the snapshot to
 * the album as a JPEG.
 */
package com.cymezo.scooterrecite.ui.me.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.View

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.VibrateUtils
import com.bumptech.glide.Glide
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.Achievement
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.ShareUtil
import com.cymezo.scooterrecite.util.captureView
import com.cymezo.scooterrecite.util.toast
import com.lxj.xpopup.core.BottomPopupView

import kotlinx.android.synthetic.main.dialog_share_achievement_layout.view.*

class ShareAchievementDialog(context: Context, val achievement: Achievement) : BottomPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_share_achievement_layout
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun onCreate() {
        // If no user info is cached, the nickname is set to null and the text stays empty.
        val userInfo = CacheUtil.getUserInfo()
        userNameTv.text = userInfo?.nickname
        // Glide loads the image asynchronously, so a tap before the load finishes captures the
        // layout without the image.
        Glide.with(achievementImg).load(achievement.completion_img).into(achievementImg)
        wechatLayout.setOnClickListener(::onWechatClick)
        pengyouquanLayout.setOnClickListener(::onPengyouquanClick)
        downloadLayout.setOnClickListener(::onDownloadClick)
        cancelTv.setOnClickListener(::onCancelClick)
    }

    private fun onWechatClick(v: View) {
        ShareUtil.shareImage(
            captureView(resultLayout), false
        )
    }

    private fun onPengyouquanClick(v: View) {
        ShareUtil.shareImage(
            captureView(resultLayout), true
        )
    }

    private fun onDownloadClick(v: View) {
        // A null result means the save failed. The true argument recycles the captured bitmap
        // after it is written.
        if (ImageUtils.save2Album(captureView(resultLayout), Bitmap.CompressFormat.JPEG, true) == null) {
            toast("保存失败！")
            return
        }
        // The 500 ms vibration and the success toast happen only after a successful save.
        VibrateUtils.vibrate(500)
        toast("保存成功！")
    }

    private fun onCancelClick(v: View) {
        dismiss()
    }
}
