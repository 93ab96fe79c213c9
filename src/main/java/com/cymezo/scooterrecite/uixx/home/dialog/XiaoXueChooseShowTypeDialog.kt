/*
 * Bottom popup that lets the user pick one of two display types, 3 or 4, and reports the choice
 * when confirmed. onCreate highlights firstShowBtn and wires the buttons. Clicking either option
 * recolours both buttons, swaps the demo image and description, and sets mShowType. The OK button
 * dismisses the popup and passes mShowType to mListener. The close image only dismisses, without a
 * callback. The listener is set through setOnSelectedListener or the public field.
 */
package com.cymezo.scooterrecite.uixx.home.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.cymezo.scooterrecite.R
import com.lxj.xpopup.core.BottomPopupView

/**
 * 小学模式下选择展示模式
 */
@SuppressLint("ViewConstructor")
class XiaoXueChooseShowTypeDialog(
    context: Context
) :
    BottomPopupView(context) {

    interface OnSelectedListener {
        fun onSelected(type: Int)
    }

    /**
     * Starts at 3 to match the initially highlighted firstShowBtn, so pressing OK without choosing
     * reports 3.
     */
    private var mShowType = 3

    var mListener: OnSelectedListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.xiaoxue_choose_show_type_dialog
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ShapeableImageView>(R.id.closeImg).setOnClickListener {
            dismiss()
        }
        findViewById<MaterialButton>(R.id.okBtn).setOnClickListener {
            dismiss()
            // The popup is dismissed before the callback runs, and nothing is reported when no
            // listener is set.
            mListener?.onSelected(mShowType)
        }

        val checkedColor: Int = ContextCompat.getColor(context, R.color.colorAccent)
        val uncheckedColor: Int = ContextCompat.getColor(context, R.color.greylight)

        val checkedTextColor: Int = ContextCompat.getColor(context, R.color.white)
        val uncheckedTextColor: Int = ContextCompat.getColor(context, R.color.normalTextColor)

        // Only the background tint is set at start; text colours keep their layout values until a
        // button is clicked.
        findViewById<MaterialButton>(R.id.firstShowBtn).backgroundTintList =
            ColorStateList.valueOf(checkedColor)

        // Both buttons are recoloured on every click, so exactly one looks selected regardless of
        // the previous state. The values 3 here and 4 in the other handler are what onSelected
        // receives.
        findViewById<MaterialButton>(R.id.firstShowBtn).setOnClickListener {
            findViewById<MaterialButton>(R.id.firstShowBtn).backgroundTintList =
                ColorStateList.valueOf(checkedColor)

            findViewById<MaterialButton>(R.id.noShowBtn).backgroundTintList =
                ColorStateList.valueOf(uncheckedColor)

            findViewById<MaterialButton>(R.id.firstShowBtn).setTextColor(checkedTextColor)
            findViewById<MaterialButton>(R.id.noShowBtn).setTextColor(uncheckedTextColor)


            findViewById<ImageView>(R.id.demoImg).setImageResource(R.mipmap.show3)
            findViewById<TextView>(R.id.describeTv).text = "只展示每句首个文字，适合巩固全文记忆"
            mShowType = 3
        }

        findViewById<MaterialButton>(R.id.noShowBtn).setOnClickListener {
            findViewById<MaterialButton>(R.id.noShowBtn).backgroundTintList =
                ColorStateList.valueOf(checkedColor)

            findViewById<MaterialButton>(R.id.firstShowBtn).backgroundTintList =
                ColorStateList.valueOf(uncheckedColor)

            findViewById<MaterialButton>(R.id.noShowBtn).setTextColor(checkedTextColor)
            findViewById<MaterialButton>(R.id.firstShowBtn).setTextColor(uncheckedTextColor)


            findViewById<ImageView>(R.id.demoImg).setImageResource(R.mipmap.show4)
            findViewById<TextView>(R.id.describeTv).text = "不展示任何文字，适合检查全文记忆"

            mShowType = 4
        }
    }

    /**
     * Does the same as assigning mListener directly; a later call replaces the earlier listener.
     */
    fun setOnSelectedListener(listener: OnSelectedListener) {
        mListener = listener
    }

}
