/*
 * Shows a bottom popup for naming a plan. The OK image accepts only a non-empty title of at most
 * 10 characters and shakes the field with a toast otherwise. Cancel closes the popup without
 * calling the listener.
 */
package com.cymezo.scooterrecite.ui.plan.dialog

import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.toast
import com.lxj.xpopup.core.BottomPopupView

/**
 * 添加计划
 *
 */
class AddPlanDialog(context: Context) : BottomPopupView(context) {

    /**
     * Optional; it receives the validated title.
     */
    private var mListener: OnClickListener? = null

    fun setClickListener(listener: OnClickListener) {
        mListener = listener
    }

    interface OnClickListener {
        fun onCreate(title: String)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_add_plan_layout
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.cancelImg).setOnClickListener {
            dismiss()
        }

        // The title is read once, and this value is both checked and passed on, so the two cannot
        // differ.
        findViewById<ImageView>(R.id.okImg).setOnClickListener {
            val title = findViewById<EditText>(R.id.titleEt).text.toString()
            if (title.isEmpty()) {
                toast("请输入计划标题！")
                YoYo.with(Techniques.Shake).playOn(findViewById<EditText>(R.id.titleEt))
                return@setOnClickListener
            }

            // The limit counts String length, that is UTF-16 units, which is also what the toast's
            // "10个字" refers to for common Chinese characters.
            if (title.length > 10) {
                toast("计划标题限10个字!")
                YoYo.with(Techniques.Shake).playOn(findViewById<EditText>(R.id.titleEt))
                return@setOnClickListener
            }

            // The listener is called after dismiss(), and only with a title that passed both checks.
            dismiss()
            mListener?.onCreate(title)
        }

        findViewById<EditText>(R.id.titleEt).requestFocus()
    }

}
