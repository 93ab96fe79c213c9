/*
 * Shows a centered popup inviting the user to keep reciting daily for a year of VIP. It records
 * "Freetimes" each time it is created. The close icon notifies onDisagreeClick and then dismisses.
 * The join button dismisses, notifies onAgreeClick, tracks the join and opens
 * PunchCardForVipActivity with the popup's context.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.home.activity.PunchCardForVipActivity
import com.cymezo.scooterrecite.util.track
import com.lxj.xpopup.core.CenterPopupView

class PunchCardTipsDialog(context: Context) : CenterPopupView(context) {

    interface ClickListener {
        fun onAgreeClick()
        fun onDisagreeClick()
    }

    private var clickListener: ClickListener? = null

    fun setClickListener(listener: ClickListener) {
        clickListener = listener
    }

    private fun onCloseClick(view: View) {
        // The listener is called before dismissal here, while onJoinClick dismisses first.
        clickListener?.onDisagreeClick()
        dismiss()
    }

    private fun onJoinClick(view: View) {
        dismiss()
        clickListener?.onAgreeClick()
        track("ClockoutJionnow")
        context.startActivity(Intent(context, PunchCardForVipActivity::class.java))
    }

    override fun onCreate() {
        super.onCreate()
        // Only the "1年VIP会员" segment is colored, because setForegroundColor applies to the segment
        // appended just before it.
        SpanUtils.with(findViewById(R.id.messageTV))
            .append("坚持背诵打卡，免费领取").append("1年VIP会员")
            .setForegroundColor(ContextCompat.getColor(context, R.color.textRedColor)).append("！")
            .create()
        findViewById<ImageView>(R.id.closeImg).setOnClickListener(this::onCloseClick)
        findViewById<MaterialButton>(R.id.okBtn).setOnClickListener(this::onJoinClick)
        track("Freetimes")
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_punch_card_layout
    }

}
