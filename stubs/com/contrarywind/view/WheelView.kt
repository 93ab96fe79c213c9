// Stand-in for Android-PickerView / WheelView (com.contrarywind:wheelview, com.contrarywind:Android-PickerView):
// not served by any registry here (JCenter-only). Written from the app's callers.
package com.contrarywind.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A vertical picker wheel: the adapter's items are drawn as rows, the row in the middle (between the two
 * divider lines) is the current item. Dragging or flinging scrolls the rows and snaps to the nearest row;
 * tapping a row scrolls it to the middle. When a user gesture settles on a different row, the
 * OnItemSelectedListener is told its position. Setting [currentItem] from code does not notify.
 * With [setCyclic] true the rows wrap around.
 */
class WheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val outerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        color = 0xFFA8A8A8.toInt()
    }
    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        color = 0xFF2A2A2A.toInt()
    }
    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFD5D5D5.toInt()
        strokeWidth = density
    }
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var itemHeight = 0f
    private var textXOffset = 0
    private var cyclic = true
    private var listener: OnItemSelectedListener? = null

    /** The item in the middle when [offset] is 0. */
    private var selected = 0
    /** Scroll distance in px from [selected]'s row; positive moves towards later items. */
    private var offset = 0f
    private var settleAnimator: ValueAnimator? = null
    private var velocityTracker: VelocityTracker? = null
    private var lastY = 0f
    private var downY = 0f
    private var moved = false

    init {
        setTextSize(16f)
    }

    var adapter: WheelAdapter<*>? = null
        set(value) {
            field = value
            settleAnimator?.cancel()
            // A shorter list keeps the current position if it still exists, else its last item.
            selected = selected.coerceIn(0, (itemsCount - 1).coerceAtLeast(0))
            offset = 0f
            requestLayout()
            invalidate()
        }

    var currentItem: Int
        get() = selected
        set(value) {
            settleAnimator?.cancel()
            selected = normalize(value)
            offset = 0f
            invalidate()
        }

    /** Text size in dp. */
    fun setTextSize(size: Float) {
        if (size <= 0f) return
        val px = size * density
        outerPaint.textSize = px
        centerPaint.textSize = px
        itemHeight = px * LINE_SPACING
        requestLayout()
        invalidate()
    }

    fun setCyclic(cyclic: Boolean) {
        this.cyclic = cyclic
        selected = normalize(selected)
        invalidate()
    }

    /** Horizontal shift of the row text from the centre, in px. */
    fun setTextXOffset(textXOffset: Int) {
        this.textXOffset = textXOffset
        invalidate()
    }

    fun setTextColorOut(textColorOut: Int) {
        outerPaint.color = textColorOut
        invalidate()
    }

    fun setDividerColor(dividerColor: Int) {
        dividerPaint.color = dividerColor
        invalidate()
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }

    private val itemsCount: Int get() = adapter?.getItemsCount() ?: 0

    private fun normalize(index: Int): Int {
        val count = itemsCount
        if (count == 0) return 0
        return if (cyclic) Math.floorMod(index, count) else index.coerceIn(0, count - 1)
    }

    private fun label(index: Int): String = adapter?.getItem(index)?.toString() ?: ""

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var textWidth = 0f
        for (i in 0 until itemsCount) textWidth = maxOf(textWidth, centerPaint.measureText(label(i)))
        val wantedWidth = (textWidth + abs(textXOffset) * 2 + paddingLeft + paddingRight + 16 * density).toInt()
        val wantedHeight = (itemHeight * VISIBLE_ITEMS).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(maxOf(wantedWidth, suggestedMinimumWidth), widthMeasureSpec),
            resolveSize(maxOf(wantedHeight, suggestedMinimumHeight), heightMeasureSpec),
        )
    }

    /**
     * Rows are drawn flat and evenly spaced, in one of two paints. The library's WheelView instead
     * scales each row by its angle on a drum, so that its list looks curved.
     */
    override fun onDraw(canvas: Canvas) {
        val count = itemsCount
        if (count == 0 || itemHeight <= 0f) return
        val centerY = height / 2f
        val centerX = width / 2f + textXOffset
        val position = selected * itemHeight + offset
        val first = Math.floorDiv(position.toInt(), itemHeight.toInt().coerceAtLeast(1))
        val reach = (height / itemHeight / 2f).toInt() + 2
        for (row in first - reach..first + reach) {
            val index = if (cyclic) Math.floorMod(row, count) else row
            if (index !in 0 until count) continue
            val rowCenter = centerY + row * itemHeight - position
            val paint = if (abs(rowCenter - centerY) < itemHeight / 2f) centerPaint else outerPaint
            val baseline = rowCenter - (paint.descent() + paint.ascent()) / 2f
            canvas.drawText(label(index), centerX, baseline, paint)
        }
        val top = centerY - itemHeight / 2f
        val bottom = centerY + itemHeight / 2f
        canvas.drawLine(0f, top, width.toFloat(), top, dividerPaint)
        canvas.drawLine(0f, bottom, width.toFloat(), bottom, dividerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || itemsCount == 0 || itemHeight <= 0f) return false
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                settleAnimator?.cancel()
                lastY = event.y
                downY = event.y
                moved = false
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (abs(event.y - downY) > touchSlop) moved = true
                offset = clampOffset(offset + (lastY - event.y))
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracker.computeCurrentVelocity(1000)
                val velocity = tracker.yVelocity
                tracker.recycle()
                velocityTracker = null
                if (!moved && event.actionMasked == MotionEvent.ACTION_UP) {
                    // A tap: bring the tapped row to the middle.
                    val rows = ((event.y - height / 2f) / itemHeight).roundToInt()
                    settleAt(selected + ((offset / itemHeight).roundToInt()) + rows)
                } else {
                    val target = (selected * itemHeight + offset - velocity * FLING_FACTOR) / itemHeight
                    settleAt(target.roundToInt())
                }
            }
        }
        return true
    }

    private fun clampOffset(value: Float): Float {
        if (cyclic) return value
        val count = itemsCount
        return value.coerceIn(-selected * itemHeight, (count - 1 - selected) * itemHeight)
    }

    /** Animates the wheel to the row [row] (counted like [selected], may be outside 0 until count when cyclic). */
    private fun settleAt(row: Int) {
        val count = itemsCount
        val targetRow = if (cyclic) row else row.coerceIn(0, count - 1)
        val before = selected
        val targetOffset = (targetRow - selected) * itemHeight
        settleAnimator?.cancel()
        settleAnimator = ValueAnimator.ofFloat(offset, targetOffset).apply {
            duration = (120 + abs(targetOffset - offset) / itemHeight * 40).toLong().coerceAtMost(600)
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                offset = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                private var cancelled = false
                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                    // Keep the scroll position reached so far, measured from a whole row.
                    val position = selected * itemHeight + offset
                    val nearest = (position / itemHeight).roundToInt()
                    selected = normalize(nearest)
                    offset = position - nearest * itemHeight
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (cancelled) return
                    selected = normalize(targetRow)
                    offset = 0f
                    invalidate()
                    if (selected != before) listener?.onItemSelected(selected)
                }
            })
            start()
        }
    }

    override fun onDetachedFromWindow() {
        settleAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val VISIBLE_ITEMS = 5
        const val LINE_SPACING = 2f
        const val FLING_FACTOR = 0.12f
    }
}
