/*
 * Shows a bottom popup with a daily recitation punch-card summary and lets the user share or save
 * it. The card's text comes from the Plan28Days progress record and the cached user's nickname.
 * onCreate fills the text views and wires all four click handlers. The WeChat, Moments and save
 * handlers each first notify the optional ClickListener through onPunchCard. They then capture the
 * current rendering of resultLayout as a bitmap and share or save that image.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.VibrateUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.Plan28Days
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.ShareUtil
import com.cymezo.scooterrecite.util.captureView
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.util.track
import com.lxj.xpopup.core.BottomPopupView
import java.text.SimpleDateFormat
import kotlin.math.ceil

class PunchCardForVipDialog(context: Context, val plan28Days: Plan28Days) : BottomPopupView(context) {

    /**
     * Stays null until setClickListener is called; sharing and saving still work without it, with
     * nothing notified.
     */
    private var clickListener: ClickListener? = null

    fun interface ClickListener {
        fun onPunchCard()
    }

    fun setClickListener(listener: ClickListener) {
        clickListener = listener
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun onCreate() {
        super.onCreate()
        val format = SimpleDateFormat("yyyy-MM-dd")
        findViewById<TextView>(R.id.dateTv).text = format.format(System.currentTimeMillis())
        // The nickname is null when no user info is cached, so the view is given null.
        findViewById<TextView>(R.id.userNameTv).text = CacheUtil.getUserInfo()?.nickname
        // Adds one to the stored streak so today counts, e.g. continuity_recite_days 4 shows "5天".
        findViewById<TextView>(R.id.continuityReciteDaysTv).text = "${plan28Days.progress.continuity_recite_days + 1}天"
        findViewById<TextView>(R.id.todayRecitationsTv).text = "${plan28Days.progress.today_recitations}篇"
        // Divides durations by 60 and rounds up, e.g. 125 gives 2.08, shown as "3分钟"; 0 shows
        // "0分钟".
        findViewById<TextView>(R.id.durationsTv).text = "${ceil(plan28Days.progress.durations.toDouble() / 60).toInt()}分钟"
        findViewById<LinearLayout>(R.id.wechatLayout).setOnClickListener(this::onWechatClick)
        findViewById<LinearLayout>(R.id.pengyouquanLayout).setOnClickListener(this::onMomentClick)
        findViewById<LinearLayout>(R.id.downloadLayout).setOnClickListener(this::onSaveClick)
        findViewById<TextView>(R.id.cancelTv).setOnClickListener(this::onCancelClick)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_punch_card_for_vip_layout
    }

    private fun onWechatClick(view: View) {
        clickListener?.onPunchCard()
        // The capture happens on each click, so the image matches what the card shows now; the
        // boolean false is the only difference from onMomentClick.
        ShareUtil.shareImage(findViewById<ConstraintLayout>(R.id.resultLayout).captureView(), false)
        track("ClockoutWechat")
    }

    private fun onMomentClick(view: View) {
        clickListener?.onPunchCard()
        ShareUtil.shareImage(findViewById<ConstraintLayout>(R.id.resultLayout).captureView(), true)
        track("ClockoutMoment")
    }

    private fun onSaveClick(view: View) {
        // The listener fires before the save is tried, so it is notified even when saving fails.
        clickListener?.onPunchCard()
        // Saves the captured card as JPEG; a failed save (no file) shows a failure toast instead.
        if (ImageUtils.save2Album(findViewById<ConstraintLayout>(R.id.resultLayout).captureView(), Bitmap.CompressFormat.JPEG, true) == null) {
            toast("保存失败！")
            return
        }
        // The vibration, success toast and tracking happen only after the save returns a non-null
        // result.
        VibrateUtils.vibrate(500)
        toast("保存成功！")
        track("ClockoutSave")
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

}
