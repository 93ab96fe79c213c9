/*
 * Shows a centered popup confirming that today's punch-in is recorded. Its message draws the
 * parenthesized warning about missed days in textRedColor. The close icon and the OK button both
 * dismiss the popup, but only OK records the "ClockoutKnow" event.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.track
import com.lxj.xpopup.core.CenterPopupView

class PunchCardSuccessDialog(context: Context) : CenterPopupView(context) {

    interface ClickListener {
        fun onAgreeClick()
        fun onDisagreeClick()
    }

    private var clickListener: ClickListener? = null

    fun setClickListener(listener: ClickListener) {
        clickListener = listener
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onOkClick(view: View) {
        dismiss()
        track("ClockoutKnow")
    }

    override fun onCreate() {
        super.onCreate()
        // SpanUtils styles the segment appended just before each setter, so only the warning text
        // turns red and the closing bracket keeps the default color.
        SpanUtils.with(findViewById(R.id.messageTV))
            .append("今日已打卡，连续打卡28天即可全额返款（")
            .append("若中途漏打卡，则视作打卡失败，无法继续参与打卡全额返款活动！")
            .setForegroundColor(ContextCompat.getColor(context, R.color.textRedColor)).append("）")
            .create()
        findViewById<ImageView>(R.id.closeImg).setOnClickListener(this::onCloseClick)
        findViewById<MaterialButton>(R.id.okBtn).setOnClickListener(this::onOkClick)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_punch_card_success_layout
    }

}
