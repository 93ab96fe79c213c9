/*
 * Builds a bottom popup card from a WeeklySummaryResponse: the week's date range, two summary
 * texts, the number of chapters recited, the recite time in whole minutes and a random line from
 * ChickenBloodText.textList. Each of the two share buttons and the save button captures
 * resultLayout as a bitmap when clicked. Saving as JPEG returns early with a failure toast when
 * save2Album returns null, and only a successful save vibrates.
 */
package com.cymezo.scooterrecite.ui.me.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.VibrateUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.config.ChickenBloodText
import com.cymezo.scooterrecite.model.bean.WeeklySummaryResponse
import com.cymezo.scooterrecite.util.ShareUtil
import com.cymezo.scooterrecite.util.captureView
import com.cymezo.scooterrecite.util.toast
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.dialog_share_weekly_summary_layout.view.*
import java.text.SimpleDateFormat

class ShareWeeklySummaryDialog(
    context: Context,
    val weeklyResponse: WeeklySummaryResponse
) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.dialog_share_weekly_summary_layout

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun onCreate() {
        val sdf = SimpleDateFormat("MM.dd")
        // begin_day and end_day are treated as epoch seconds; multiplying by 1000L turns them into
        // milliseconds as a Long, so large second values do not overflow Int arithmetic.
        val beginDate = sdf.format(TimeUtils.millis2Date(weeklyResponse.week_summary.begin_day * 1000L))
        val endDate = sdf.format(TimeUtils.millis2Date(weeklyResponse.week_summary.end_day * 1000L))
        weeklyDateTv.text = "$beginDate-$endDate"

        preSummaryTv.text = weeklyResponse.week_summary.pre_summary

        summaryTv.text = weeklyResponse.week_summary.summary

        reciteCountTv.text = weeklyResponse.week_summary.accruing_recite_chapters.toString() + "篇"
        // Dividing by 60.0 keeps the fraction, so ceil rounds any partial minute up: 61 seconds
        // gives about 1.017 and shows 2, 60 gives exactly 1, and 0 gives 0.
        val mins = Math.ceil(weeklyResponse.week_summary.accruing_recite_seconds/60.0).toInt()
        reciteSecondsTv.text = "$mins" + "分钟"

        //点击分享给朋友
        wechatLayout.setOnClickListener { shareToWechat() }
        //点击分享到朋友圈
        pengyouquanLayout.setOnClickListener { shareToMoments() }
        //点击保存图片到本地
        downloadLayout.setOnClickListener { saveImage() }
        //点击取消
        cancelTv.setOnClickListener { onCancelClick() }

        //随机展示一条语录
        chickenBloodText.text = ChickenBloodText.textList.random()
    }

    //分享给朋友
    private fun shareToWechat(){
        ShareUtil.shareImage(resultLayout.captureView(), false)
    }

    //分享到朋友圈
    private fun shareToMoments() {
        ShareUtil.shareImage(resultLayout.captureView(), true)
    }

    //保存图片
    private fun saveImage() {
        if (ImageUtils.save2Album(resultLayout.captureView(), Bitmap.CompressFormat.JPEG, true) == null) {
            toast("保存失败！")
            return
        }
        VibrateUtils.vibrate(500)
        toast("保存成功！")
    }

    //取消
    private fun onCancelClick() {
        dismiss()
    }
}
