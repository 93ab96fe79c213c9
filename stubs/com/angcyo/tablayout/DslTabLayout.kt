// Stand-in for DslTabLayout (angcyo, JitPack com.github.angcyo.DslTablayout): not served by any registry here.
// Written from the app's callers.
package com.angcyo.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

/**
 * A row of tabs: the child views declared in XML, laid out side by side. One tab is selected at a time
 * (its isSelected is true, and an indicator bar is drawn under it); tapping a tab selects it.
 * Selections are reported to the [DslTabLayoutConfig] selectors and to a linked ViewPager2Delegate.
 */
open class DslTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val density = resources.displayMetrics.density
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = TypedValue().let {
            if (context.theme.resolveAttribute(android.R.attr.colorAccent, it, true) &&
                it.type >= TypedValue.TYPE_FIRST_COLOR_INT && it.type <= TypedValue.TYPE_LAST_COLOR_INT
            ) it.data else 0xFFFF8A00.toInt()
        }
    }

    val tabLayoutConfig = DslTabLayoutConfig(this)

    /** Index of the selected tab, -1 before the first selection. */
    var currentItemIndex = -1
        private set

    /** Told (from, to, fromUser) after each selection; set by ViewPager2Delegate. */
    internal var pagerLink: ((from: Int, to: Int, fromUser: Boolean) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        setWillNotDraw(false)
    }

    fun configTabLayoutConfig(config: DslTabLayoutConfig.() -> Unit = {}) {
        tabLayoutConfig.config()
    }

    /**
     * Selects the tab at [index]. With [notify] the selectors and a linked pager are told; [fromUser]
     * says whether a tap caused it. An index outside the tabs is ignored.
     */
    @JvmOverloads
    fun setCurrentItem(index: Int, notify: Boolean = true, fromUser: Boolean = false) {
        if (index !in 0 until childCount) {
            // Children are not inflated yet (set before XML children were added): remember the index.
            if (childCount == 0 && index >= 0) pendingIndex = index
            return
        }
        val from = currentItemIndex
        currentItemIndex = index
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
        invalidate()
        if (notify) {
            tabLayoutConfig.dispatch(from, index, from == index, fromUser)
            pagerLink?.invoke(from, index, fromUser)
        }
    }

    private var pendingIndex = -1

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.setOnClickListener { setCurrentItem(indexOfChild(it), notify = true, fromUser = true) }
        val position = indexOfChild(child)
        when {
            position == pendingIndex -> {
                pendingIndex = -1
                setCurrentItem(position)
            }
            currentItemIndex < 0 && pendingIndex < 0 && position == 0 -> setCurrentItem(0, notify = false)
            else -> child.isSelected = position == currentItemIndex
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val tab = getChildAt(currentItemIndex) ?: return
        val barWidth = minOf(tab.width.toFloat(), 16 * density)
        val barHeight = 3 * density
        val left = tab.left + (tab.width - barWidth) / 2f
        val bottom = height - paddingBottom.toFloat()
        canvas.drawRoundRect(left, bottom - barHeight, left + barWidth, bottom, barHeight / 2, barHeight / 2, indicatorPaint)
    }
}
