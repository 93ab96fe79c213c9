package com.cymezo.scooterrecite.content

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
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

@RunWith(RobolectricTestRunner::class)
class PlanTest {

    private fun plans() = contentState(backend).plans.values

    @Test
    fun createPlanShowsItAndRefusesLongTitle() {
        login("token-plan-create")
        val activity = host(PlanFragment())
        activity.findViewById<View>(R.id.addPlanBtn).performClick()
        val dialog = activity.popup()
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
        val activity = host(PlanFragment())
        activity.findViewById<View>(R.id.countDownTv).performClick()
        val dialog = activity.popup()
        dialog.findViewById<EditText>(R.id.titleEt).setText("中考")
        dialog.findViewById<View>(R.id.okBtn).performClick()
        assertEquals("中考", CacheUtil.getCountDownTitle())
        assertTrue(CacheUtil.getCountDownDate()!!.time > System.currentTimeMillis())
        waitUntil { activity.shows("距离中考还有") }
    }

    @Test
    fun addChapterBySearchThenRemoveItAndDeleteThePlan() {
        val token = login("token-plan-detail")
        val userId = backend.users[token]!!.get("id").asInt
        val plan = PlanEntry(contentState(backend).ids.incrementAndGet(), userId, "古诗").also { contentState(backend).plans[it.id] = it }

        val detail = Robolectric.buildActivity(PlanDetailActivity::class.java,
            android.content.Intent().putExtra("planId", plan.id)).setup().get()
        waitUntil { detail.shows("古诗") }
        detail.findViewById<View>(R.id.addBtn).performClick()
        val add = Robolectric.buildActivity(AddChapterToPlanActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val search = add.findViewById<EditText>(R.id.searchEditText)
        search.setText("静夜")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        add.clickRow("静夜思")
        waitUntil { plan.chapters.any { it.id == 101 && it.isSys } }

        val edit = Robolectric.buildActivity(EditPlanListActivity::class.java,
            android.content.Intent().putExtra("planId", plan.id)).setup().get()
        edit.clickInRow("静夜思", R.id.deleteImg)
        edit.popup().findViewById<View>(R.id.leftBtn).performClick()
        waitUntil { plan.chapters.isEmpty() && !edit.shows("静夜思") }

        detail.findViewById<View>(R.id.editBtn).performClick()
        detail.popup().findViewById<View>(R.id.deleteTv).performClick()
        detail.popup().findViewById<View>(R.id.leftBtn).performClick()
        waitUntil { detail.isFinishing }
        assertTrue(plans().none { it.id == plan.id })
    }
}
