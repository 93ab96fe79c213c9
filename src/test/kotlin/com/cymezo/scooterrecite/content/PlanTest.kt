/*
 * Robolectric tests of study plans and the countdown. Plan tests change
 * contentState(backend).plans, either through PlanFragment dialogs or through the detail, add and
 * edit activities opened with a planId. The countdown tests need no login: their title and date go
 * to CacheUtil and are read back from it. The date wheels are driven by real touch events at
 * computed positions, with the main looper's clock advanced after each tap.
 */
package com.cymezo.scooterrecite.content

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.contrarywind.view.WheelView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.ui.plan.activity.AddChapterToPlanActivity
import com.cymezo.scooterrecite.ui.plan.activity.EditPlanListActivity
import com.cymezo.scooterrecite.ui.plan.activity.PlanDetailActivity
import com.cymezo.scooterrecite.ui.plan.fragment.PlanFragment
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.PlanEntry
import server.contentState
import java.text.SimpleDateFormat
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlanTest {

    /**
     * Plans of every user, read live from backend state.
     */
    private fun plans() = contentState(backend).plans.values

    @Test
    fun createPlanShowsItAndRefusesLongTitle() {
        login("token-plan-create")
        val activity = host(PlanFragment())
        activity.findViewById<View>(R.id.addPlanBtn).performClick()
        val dialog = activity.popup()
        // An 11-character title is refused: the dialog stays attached and no plan is created.
        dialog.findViewById<EditText>(R.id.titleEt).setText("一二三四五六七八九十一")
        dialog.findViewById<View>(R.id.okImg).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isAttachedToWindow)
        assertTrue(plans().none { it.title.startsWith("一二三") })

        dialog.findViewById<EditText>(R.id.titleEt).setText("期末复习")
        dialog.findViewById<View>(R.id.okImg).performClick()
        waitUntil { activity.shows("期末复习") }
        assertTrue(plans().any { it.title == "期末复习" })
    }

    @Test
    fun countdownIsStoredAndShown() {
        // No login here; the countdown is kept in CacheUtil, not on the backend.
        val activity = host(PlanFragment())
        activity.findViewById<View>(R.id.countDownTv).performClick()
        val dialog = activity.popup()
        dialog.findViewById<EditText>(R.id.titleEt).setText("中考")
        dialog.findViewById<View>(R.id.okBtn).performClick()
        assertEquals("中考", CacheUtil.getCountDownTitle())
        // Confirming without touching the wheels stores a date that is later than now.
        assertTrue(CacheUtil.getCountDownDate()!!.time > System.currentTimeMillis())
        waitUntil { activity.shows("距离中考还有") }
    }

    @Test
    fun countdownDayStaysInsideAShorterMonth() {
        val activity = host(PlanFragment())
        activity.findViewById<View>(R.id.countDownTv).performClick()
        val dialog = activity.popup()
        val year = dialog.findViewById<WheelView>(R.id.yearView)
        val month = dialog.findViewById<WheelView>(R.id.monthView)
        val day = dialog.findViewById<WheelView>(R.id.dayView)
        // a finger's tap one row above (-1) or below (+1) the middle of a wheel
        fun tapRow(wheel: WheelView, rows: Int) {
            // The looper is idled first so the wheel is laid out and has a position.
            shadowOf(Looper.getMainLooper()).idle()
            val at = IntArray(2).also { wheel.getLocationInWindow(it) }
            // Rows are taken as 40 dp apart: at density 2, rows = -1 taps 80 px above the wheel's
            // centre.
            val y = at[1] + wheel.height / 2f + rows * 40 * wheel.resources.displayMetrics.density
            val time = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                wheel.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + wheel.width / 2f, y, 0))
            // One second of clock time lets the wheel finish its scroll before anything reads
            // currentItem.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // The year moves one row down, to next year, which the final assertion expects.
        tapRow(year, 1)
        // Months are zero-based, so index 2 is March. From index 6 (July), toMarch is 4, which
        // means four taps on the row above.
        val toMarch = month.currentItem - 2
        repeat(Math.abs(toMarch)) { tapRow(month, if (toMarch > 0) -1 else 1) }
        // Each tap above goes back one day, so this relies on the day wheel wrapping. From index
        // 9, ten taps reach index 30 (the 31st); from index 30, (31 % 31) means no taps at all.
        repeat((day.currentItem + 1) % 31) { tapRow(day, -1) }
        assertEquals(30, day.currentItem)
        // 31 March, then one month on: April has 30 days
        tapRow(month, 1)
        dialog.findViewById<EditText>(R.id.titleEt).setText("中考")
        dialog.findViewById<View>(R.id.okBtn).performClick()
        val nextYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1
        // The stored day is clamped from 31 to 30 when the month becomes April.
        assertEquals("$nextYear-04-30", SimpleDateFormat("yyyy-MM-dd").format(CacheUtil.getCountDownDate()!!))
    }

    @Test
    fun addChapterBySearchThenRemoveItAndDeleteThePlan() {
        val token = login("token-plan-detail")
        val userId = backend.users[token]!!.get("id").asInt
        // The plan is inserted straight into backend state for this user.
        val plan = PlanEntry(contentState(backend).ids.incrementAndGet(), userId, "古诗").also { contentState(backend).plans[it.id] = it }

        val detail = Robolectric.buildActivity(PlanDetailActivity::class.java,
            android.content.Intent().putExtra("planId", plan.id)).setup().get()
        waitUntil { detail.shows("古诗") }
        detail.findViewById<View>(R.id.addBtn).performClick()
        val add = Robolectric.buildActivity(AddChapterToPlanActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val search = add.findViewById<EditText>(R.id.searchEditText)
        search.setText("静夜")
        // The search runs on the keyboard's search action, not on typing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        add.clickRow("静夜思")
        // The chosen row must be stored in the plan as system chapter 101.
        waitUntil { plan.chapters.any { it.id == 101 && it.isSys } }

        val edit = Robolectric.buildActivity(EditPlanListActivity::class.java,
            android.content.Intent().putExtra("planId", plan.id)).setup().get()
        edit.clickInRow("静夜思", R.id.deleteImg)
        // In this confirm dialog, the left button confirms the removal.
        edit.popup().findViewById<View>(R.id.leftBtn).performClick()
        waitUntil { plan.chapters.isEmpty() && !edit.shows("静夜思") }

        detail.findViewById<View>(R.id.editBtn).performClick()
        detail.popup().findViewById<View>(R.id.deleteTv).performClick()
        detail.popup().findViewById<View>(R.id.leftBtn).performClick()
        // Deleting the plan closes its detail screen and removes it from backend state.
        waitUntil { detail.isFinishing }
        assertTrue(plans().none { it.id == plan.id })
    }
}
