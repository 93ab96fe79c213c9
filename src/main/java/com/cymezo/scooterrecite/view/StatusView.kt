package com.cymezo.scooterrecite.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Stands in for a list while it has nothing to show: a line of text and an optional button.
 * Status types (as the list states code them): 1 loading, 2 error (retry button), 3 finished,
 * 4 no data, 5 data loaded (the view hides itself).
 */
class StatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleTv = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor("#FF666666"))
        textSize = 15f
    }

    private val statusBtn = Button(context)

    /**
     * Stays 0 until setStatusType is called. It then holds the last type passed, even one the
     * switch below leaves alone.
     */
    var statusType: Int = 0
        private set

    /** The button's text; an empty text hides the button. */
    @set:JvmName("assignStatusBtnText")
    var statusBtnText: String
        get() = statusBtn.text.toString()
        set(value) {
            statusBtn.text = value
            statusBtn.visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
        }

    /**
     * For Java callers. The property setter is given another JVM name so that it does not clash
     * with this method.
     */
    fun setStatusBtnText(text: String) {
        statusBtnText = text
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Padding and margins here are raw pixels, not dp.
        setPadding(0, 80, 0, 80)
        addView(titleTv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(statusBtn, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = 24 })
        // Hidden from the start, which matches the button's empty text.
        statusBtn.visibility = View.GONE
    }

    fun setStatusType(type: Int) {
        statusType = type
        // Type 3 and unknown types only record the type. The text, the button and the view's
        // visibility stay as they were.
        when (type) {
            1 -> show("加载中...", "")
            2 -> show("加载失败，请检查网络后重试", "重试")
            4 -> show("暂无内容", "去导入")
            5 -> visibility = View.GONE
        }
    }

    private fun show(title: String, btnText: String) {
        visibility = View.VISIBLE
        titleTv.text = title
        statusBtnText = btnText
    }

    /**
     * Changes only the text. Visibility, the button and statusType are left as they are.
     */
    fun setStatusTitle(title: String?) {
        titleTv.text = title
    }

    fun getStatusTitle(): String = titleTv.text.toString()

    fun setOnStatusBtnClickListener(listener: (View) -> Unit) {
        statusBtn.setOnClickListener(listener)
    }
}
