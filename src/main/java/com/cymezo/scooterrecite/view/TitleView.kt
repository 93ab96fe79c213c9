/*
 * Builds a title bar in code by stacking three text views in a FrameLayout: back at the start,
 * title in the centre and a right button at the end. A back click finishes the Activity found by
 * unwrapping the view's context, until setBackBtnClickListener replaces that action. The right
 * button stays hidden until it gets non-empty text.
 */
package com.cymezo.scooterrecite.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A screen's title bar: a back button on the left (closes the screen unless a listener is set),
 * the title in the middle and an optional right button.
 */
class TitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val backTv = TextView(context).apply {
        // The paddings here and below are raw pixels, not dp.
        text = "返回"
        setPadding(24, 24, 24, 24)
        setTextColor(Color.parseColor("#FF333333"))
    }

    private val titleTv = TextView(context).apply {
        setTextColor(Color.parseColor("#FF222222"))
        textSize = 17f
    }

    private val rightTv = TextView(context).apply {
        setPadding(24, 24, 24, 24)
        setTextColor(Color.parseColor("#FF3F7CF7"))
        // Hidden until setRightBtnText gives it non-empty text.
        visibility = View.GONE
    }

    init {
        addView(backTv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
        // The title is centred in the whole bar, not between the buttons, so a long title can run
        // under them.
        addView(titleTv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(rightTv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
        // Default back action; a listener set later replaces it, since a view holds one click
        // listener.
        backTv.setOnClickListener { findActivity(context)?.finish() }
    }

    fun setTitleText(title: String?) {
        titleTv.text = title
    }

    fun getTitleText(): String = titleTv.text.toString()

    fun setBackBtnClickListener(listener: (View) -> Unit) {
        backTv.setOnClickListener(listener)
    }

    fun setRightBtnText(text: String?) {
        rightTv.text = text
        // Null or empty text hides the button, so its click listener cannot fire.
        rightTv.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setRightBtnClickListener(listener: (View) -> Unit) {
        rightTv.setOnClickListener(listener)
    }

    /**
     * Follows baseContext through ContextWrappers until it reaches an Activity. For an application
     * context it returns null, and the default back click then does nothing.
     */
    private fun findActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }
}
