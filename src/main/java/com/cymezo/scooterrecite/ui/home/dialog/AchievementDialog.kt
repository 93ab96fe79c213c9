/*
 * Shows a centred popup for an earned achievement, with its title and its completion image loaded
 * by Glide. onCreate fills and wires the views after the base class has inflated the layout named
 * by getImplLayoutId. The close icon and the OK button both call dismiss, and OK then also opens
 * AchievementActivity. However the popup closes, onDismiss notifies the optional listener before
 * the base class finishes closing.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.PopAchievement
import com.cymezo.scooterrecite.ui.me.activity.AchievementActivity
import com.lxj.xpopup.core.CenterPopupView

class AchievementDialog(context: Context,val achievement: PopAchievement):CenterPopupView(context) {

    /**
     * Null until setClickListener is called; a popup shown without a listener simply skips the
     * callback in onDismiss.
     */
    private var mListener:ClickListener?=null

    interface ClickListener {
        fun onDismiss()
    }

    fun setClickListener(listener:ClickListener){
        this.mListener=listener
    }

    /**
     * 关闭事件
     */
    private fun onCloseClick(view: View){
        dismiss()
    }

    /**
     * 确定按钮事件
     */
    private fun onOkClick(view: View){
        dismiss()
        context.startActivity(Intent(context, AchievementActivity::class.java))
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.titleTv).text=achievement.title
        Glide.with(this).load(achievement.completion_img).into(findViewById<ImageView>(R.id.achievementImg))
        this.findViewById<ImageView>(R.id.closeImg).setOnClickListener(this::onCloseClick)
        this.findViewById<MaterialButton>(R.id.okBtn).setOnClickListener(this::onOkClick)
    }

    override fun onDismiss() {
        mListener?.onDismiss()
        super.onDismiss()
    }

    override fun getImplLayoutId()= R.layout.dialog_achievemnet_layout
}
