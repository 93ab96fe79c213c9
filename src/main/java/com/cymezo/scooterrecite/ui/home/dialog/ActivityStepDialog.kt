/*
 * Walks the user through a two-page step guide inside one centred popup. onCreate wires the next
 * and OK buttons. Tapping next rewrites the text, picture and page dots in place to show the
 * second page and swaps the next button for OK, so both pages share one layout. OK sends its
 * tracking event and opens the VIP mall through VipMallActivity.actionStart without dismissing.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.vipmall.activity.VipMallActivity
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.CenterPopupView

/**
 * 活动步骤弹窗
 */
class ActivityStepDialog(context: Context):CenterPopupView(context) {

    private var mListener:ClickListener?=null

    interface ClickListener {
        fun onAgreeClick()
        fun onDisagreeClick()
    }

    fun setClickListener(listener:ClickListener){
        this.mListener=listener
    }

    private val pageName="活动步骤弹窗"

    /**
     * 下一步
     */
    private fun onNextClick(view: View){
        trackEvent(pageName,"下一步")
        // INVISIBLE rather than GONE keeps the next button's space in the layout, so the rest of
        // the card does not reflow when OK appears.
        findViewById<MaterialButton>(R.id.nextBtn).visibility= View.INVISIBLE
        findViewById<MaterialButton>(R.id.okBtn).visibility= View.VISIBLE
        findViewById<TextView>(R.id.stepInfoTv).text="第二步：参与邀请活动，会员时长翻翻翻！"
        findViewById<ImageView>(R.id.stepImg).setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.activity_step2))
        // The two dots mark the current page: the first switches to the unselected drawable and
        // the second to the selected one.
        findViewById<ImageView>(R.id.idot1Img).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.bg_oval_idot_unselected))
        findViewById<ImageView>(R.id.idot2Img).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.bg_oval_idot_selected))

    }

    /**
     * 前往开通
     */
    private fun onOkClick(view: View){
        trackEvent(pageName,"前往开通")
        VipMallActivity.actionStart(context)
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<MaterialButton>(R.id.nextBtn).setOnClickListener(this::onNextClick)
        this.findViewById<MaterialButton>(R.id.okBtn).setOnClickListener(this::onOkClick)
    }

    override fun getImplLayoutId()= R.layout.dialog_activity_step_layout
}
