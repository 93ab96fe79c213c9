/*
 * Centered popup that walks through recitation tips one step at a time. mStep holds the current
 * step; each tap on the next text advances it and swaps the image and both texts for that step,
 * and the tap after the last step dismisses the popup. The close image dismisses it at any step.
 */
package com.cymezo.scooterrecite.ui.recite.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.CenterPopupView

class ReciteStepDialog(context: Context) : CenterPopupView(context) {

    /**
     * Never reset, so the step count is kept for the life of this instance.
     */
    private var mStep = 1

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_recite_step_layout
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onNextClicked(view: View) {
        // Incremented before the when, so from the start value of 1 the first tap shows step 2,
        // the second shows step 3 and the third dismisses.
        mStep++
        when (mStep) {
            1 -> {
                findViewById<ImageView>(R.id.stepImg).setImageResource(R.mipmap.recite_step1)
                findViewById<TextView>(R.id.stepTv).text = "1.挑选一个安静的环境下开始背诵"
                findViewById<TextView>(R.id.stepInfoTv).text = "（如果环境嘈杂，可使用拼字背诵哦）"
            }

            2 -> {
                findViewById<ImageView>(R.id.stepImg).setImageResource(R.mipmap.recite_step2)
                findViewById<TextView>(R.id.stepTv).text = "2.靠近设备，大声背诵、吐字清晰、语速适中"
                findViewById<TextView>(R.id.stepInfoTv).text = "（发音标准语速适中，不用刻意快或慢更能提高识别准确率哦）"
            }

            3 -> {
                findViewById<ImageView>(R.id.stepImg).setImageResource(R.mipmap.recite_step3)
                findViewById<TextView>(R.id.stepTv).text =
                    "3.对于长内容，匀速背诵、适当停顿，系统将在捕获到停顿后展示识别情况，以免打断大家的背诵思路"
                findViewById<TextView>(R.id.stepInfoTv).text = ""
                // Only the last step relabels the next text, since the following tap closes the
                // popup.
                findViewById<TextView>(R.id.nextTv).text = "我知道了"
            }

            4 -> {
                // Values above 4 match no branch, so further taps change nothing.
                dismiss()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.closeImg).setOnClickListener {
            onCloseClicked(it)
        }
        findViewById<TextView>(R.id.nextTv).setOnClickListener {
            onNextClicked(it)
        }
    }
}
