/*
 * A centred pop-up for a returning user that shows the reward days in the title and the days
 * without reciting in the body. Both are filled into string resources with format. The OK button
 * logs an event and dismisses. onDismiss then calls the optional listener before the base popup's
 * teardown.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.CenterPopupView

class FleybackRewardDialog(context: Context, var rewardDays: Int, var noReciteDays: Int) :
        CenterPopupView(context) {

    private var mListener: ClickListener? = null

    val pageName = "回归奖励对话框"

    override fun onCreate() {
        super.onCreate()

        // format fills the resource's placeholder, e.g. rewardDays 7 puts 7 into the title text.
        findViewById<TextView>(R.id.titleTv).text = resources.getString(R.string.reward_vip_title).format(rewardDays)
        findViewById<TextView>(R.id.contentTv).text = resources.getString(R.string.reward_vip_content).format(noReciteDays)
        findViewById<AppCompatButton>(R.id.okBtn).setOnClickListener {
            // The event label carries the day count, e.g. noReciteDays 3 gives a label ending in
            // 3.
            trackEvent(pageName, "未背诵天数$noReciteDays")
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_flyback_reward_
    }

    /**
     * This runs on every dismissal, including the OK button's, so the listener is called once per
     * closing.
     */
    override fun onDismiss() {
        mListener?.onDismiss()

        super.onDismiss()
    }

    fun setClickListener(listener: ClickListener) {
        mListener = listener
    }

    fun interface ClickListener {
        fun onDismiss()
    }

}
