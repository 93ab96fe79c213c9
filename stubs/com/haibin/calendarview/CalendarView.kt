// Stand-in for haibin CalendarView (com.haibin:calendarview): not served by any registry here (JCenter-only).
// Written from the app's callers.
package com.haibin.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import java.util.Calendar as JavaCalendar

/**
 * A month view: a weekday header (Sunday first) and the days of the shown month in a 7-column grid.
 * Days added with [addSchemeDate] are marked with a filled circle, today's number is drawn in the
 * accent colour. [scrollToPre]/[scrollToNext] and horizontal swipes change the shown month and tell the
 * OnMonthChangeListener the new year and month (1-based). [curYear]/[curMonth]/[curDay] give today.
 */
class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /** Told the year and month (1-based) now shown, after every month change. */
    fun interface OnMonthChangeListener {
        fun onMonthChange(year: Int, month: Int)
    }

    private val density = resources.displayMetrics.density
    private val accentColor: Int = TypedValue().let {
        if (context.theme.resolveAttribute(android.R.attr.colorAccent, it, true) && it.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
            it.type <= TypedValue.TYPE_LAST_COLOR_INT
        ) it.data else 0xFFFF8A00.toInt()
    }
    private val weekPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 13 * density
        color = 0xFF999999.toInt()
    }
    private val dayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 15 * density
        color = 0xFF333333.toInt()
    }
    private val schemePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = accentColor }

    private val today: JavaCalendar = JavaCalendar.getInstance()
    private var shownYear = today.get(JavaCalendar.YEAR)
    private var shownMonth = today.get(JavaCalendar.MONTH) + 1
    private val schemeDates = HashSet<Calendar>()
    private var monthChangeListener: OnMonthChangeListener? = null

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val start = e1 ?: return false
            val dx = e2.x - start.x
            if (abs(dx) < 48 * density || abs(dx) < abs(e2.y - start.y)) return false
            if (dx < 0) scrollToNext(true) else scrollToPre(true)
            return true
        }
    })

    val curYear: Int get() = JavaCalendar.getInstance().get(JavaCalendar.YEAR)

    val curMonth: Int get() = JavaCalendar.getInstance().get(JavaCalendar.MONTH) + 1

    val curDay: Int get() = JavaCalendar.getInstance().get(JavaCalendar.DAY_OF_MONTH)

    fun setOnMonthChangeListener(listener: OnMonthChangeListener?) {
        monthChangeListener = listener
    }

    /** Shows the previous month. [smoothScroll] is accepted for the callers; the change is immediate. */
    fun scrollToPre(smoothScroll: Boolean) = moveMonth(-1)

    /** Shows the next month. [smoothScroll] is accepted for the callers; the change is immediate. */
    fun scrollToNext(smoothScroll: Boolean) = moveMonth(1)

    fun clearSchemeDate() {
        schemeDates.clear()
        invalidate()
    }

    fun addSchemeDate(calendar: Calendar) {
        schemeDates.add(Calendar().also {
            it.year = calendar.year
            it.month = calendar.month
            it.day = calendar.day
        })
        invalidate()
    }

    /**
     * Unlike the library, which keeps the shown month within its minimum and maximum year
     * settings, this stub moves any number of months either way. floorDiv/floorMod keep the month
     * in 1..12: from January 2024 with delta -1, index = 2024*12 + 0 - 1 = 24287, giving year 2023
     * and month 11 + 1 = 12.
     */
    private fun moveMonth(delta: Int) {
        val index = shownYear * 12 + (shownMonth - 1) + delta
        shownYear = Math.floorDiv(index, 12)
        shownMonth = Math.floorMod(index, 12) + 1
        invalidate()
        monthChangeListener?.onMonthChange(shownYear, shownMonth)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val rowHeight = 48 * density
        val wanted = (rowHeight * (ROWS + 1)).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(suggestedMinimumWidth.coerceAtLeast((7 * 40 * density).toInt()), widthMeasureSpec),
            resolveSize(wanted, heightMeasureSpec),
        )
    }

    override fun onDraw(canvas: Canvas) {
        val cellWidth = (width - paddingLeft - paddingRight) / 7f
        val cellHeight = (height - paddingTop - paddingBottom) / (ROWS + 1f)
        fun centerX(column: Int) = paddingLeft + cellWidth * (column + 0.5f)
        fun baseline(paint: Paint, centerY: Float) = centerY - (paint.descent() + paint.ascent()) / 2f

        val headerY = paddingTop + cellHeight / 2f
        WEEK_NAMES.forEachIndexed { column, name ->
            canvas.drawText(name, centerX(column), baseline(weekPaint, headerY), weekPaint)
        }

        val month = JavaCalendar.getInstance().apply {
            clear()
            set(shownYear, shownMonth - 1, 1)
        }
        val firstColumn = month.get(JavaCalendar.DAY_OF_WEEK) - JavaCalendar.SUNDAY
        val days = month.getActualMaximum(JavaCalendar.DAY_OF_MONTH)
        val isThisMonth = shownYear == curYear && shownMonth == curMonth
        val todayDay = curDay
        val probe = Calendar().also {
            it.year = shownYear
            it.month = shownMonth
        }
        val radius = minOf(cellWidth, cellHeight) * 0.38f
        for (day in 1..days) {
            val cell = firstColumn + day - 1
            val x = centerX(cell % 7)
            val y = paddingTop + cellHeight * (cell / 7 + 1.5f)
            probe.day = day
            val marked = probe in schemeDates
            if (marked) canvas.drawCircle(x, y, radius, schemePaint)
            dayPaint.color = when {
                marked -> 0xFFFFFFFF.toInt()
                isThisMonth && day == todayDay -> accentColor
                else -> 0xFF333333.toInt()
            }
            canvas.drawText(day.toString(), x, baseline(dayPaint, y), dayPaint)
        }
    }

    /**
     * Touches only feed the swipe detector, so tapping a day selects nothing here, whereas the
     * library selects the tapped day.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean =
        gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)

    private companion object {
        const val ROWS = 6
        val WEEK_NAMES = arrayOf("日", "一", "二", "三", "四", "五", "六")
    }
}
