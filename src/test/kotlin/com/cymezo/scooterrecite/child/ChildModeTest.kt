package com.cymezo.scooterrecite.child

import android.app.Activity
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.model.bean.GradeInfo
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.ui.home.activity.MainActivity
import com.cymezo.scooterrecite.ui.home.activity.WelcomeActivity
import com.cymezo.scooterrecite.uixx.home.activity.XiaoxueHomeActivityV2
import com.cymezo.scooterrecite.uixx.home.activity.XiaoxueSettingActivity
import com.cymezo.scooterrecite.uixx.recite.activity.XiaoxueReciteEnglishMainActivityV2
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.view.RoadSignView
import com.cymezo.scooterrecite.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChildModeTest {

    @Before
    fun setUp() {
        backend
        CacheUtil.setFirstChildMode(true)
        // The first entries of Config.subjectList and volumeList show on the home as 一年级上册.
        CacheUtil.setXiaoxueGradeInfo(GradeInfo(Config.subjectList[0], Config.volumeList[0]))
        CacheUtil.setXiaoxueClassType(0)
    }

    private fun openHome(): XiaoxueHomeActivityV2 =
        Robolectric.buildActivity(XiaoxueHomeActivityV2::class.java).setup().get()

    /**
     * The road list: position 0 is the road's start, then one row per lesson, then its end, so
     * adapter position n is lesson n.
     */
    private fun road(home: Activity) = home.findViewById<RecyclerView>(R.id.roadRecyclerView)

    /** The road sign of lesson [n] (1-based), scrolled into view. */
    private fun sign(home: Activity, n: Int): RoadSignView {
        val rv = road(home)
        // Scrolling alone gives no view holder until the list is measured and laid out again.
        rv.scrollToPosition(n)
        // OR-ing with 1 shl 30 builds an EXACTLY MeasureSpec by hand, so the list re-measures at
        // its current size and binds the scrolled-to row.
        rv.measure(rv.width or (1 shl 30), rv.height or (1 shl 30))
        rv.layout(rv.left, rv.top, rv.right, rv.bottom)
        val holder = rv.findViewHolderForAdapterPosition(n)!!
        // Even lessons have their sign on the left and odd lessons on the right.
        return holder.itemView.findViewById(if (n % 2 == 0) R.id.textView_left else R.id.textView_right)
    }

    /** The text of the latest toast; ToastUtils shows its text in a view of its own. */
    private fun toastText(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.let { texts(it).firstOrNull() }

    /**
     * Unlike the shared texts(), this reads every TextView regardless of visibility.
     */
    private fun texts(v: android.view.View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The sign text reads "<number>.<title>", as the assertions below show.
     */
    private fun signText(home: Activity, n: Int) =
        sign(home, n).findViewById<TextView>(R.id.roadsign_text).text.toString()

    @Test
    fun switchStatusOneMakesTheLauncherLandOnTheChildHome() {
        // Switch status 1 makes the launcher start the child home; the test checks only the class
        // of the started screen.
        CacheUtil.setSwitchStatus(1)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitUntil { shadowOf(welcome).peekNextStartedActivity() != null }
        assertEquals(XiaoxueHomeActivityV2::class.java.name, shadowOf(welcome).nextStartedActivity.component?.className)
    }

    @Test
    fun childHomeShowsTheLessonsOfTheChosenGrade() {
        CacheUtil.setXiaoxueLanguage(1)
        val home = openHome()
        // The stand-in's Chinese catalogue, between the start and the end of the road
        waitUntil { road(home).adapter!!.itemCount == 4 }
        assertEquals("1.静夜思", signText(home, 1))
        assertEquals("2.《论语》十二章", signText(home, 2))
        assertEquals("一年级上册 · 语文", home.findViewById<TextView>(R.id.gradeTv).text.toString())
    }

    @Test
    fun lockedLessonOpensOnlyWithUnlockAll() {
        CacheUtil.setXiaoxueLanguage(2)
        val home = openHome()
        waitUntil { road(home).adapter!!.itemCount == 4 }
        assertEquals("2.Unit 1 Let's Talk", signText(home, 2))

        // Nothing completed yet: lesson 2 is locked.
        sign(home, 2).performClick()
        // A locked lesson starts no screen; the refusal comes as a toast, which is waited for.
        assertNull(shadowOf(home).nextStartedActivity)
        waitUntil { toastText() != null }
        assertEquals("您暂未解锁全部篇目，请解锁后再试！", toastText())

        // Lesson 1 opens the child English recite screen.
        sign(home, 1).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(XiaoxueReciteEnglishMainActivityV2::class.java.name, next.component?.className)
        assertEquals(201, next.getIntExtra("id", 0))
        assertEquals(1, next.getIntExtra("isSys", 0))

        // With "unlock all" set in the settings, lesson 2 opens too.
        val settings = Robolectric.buildActivity(XiaoxueSettingActivity::class.java).setup().get()
        // The switch stores the setting in CacheUtil, and the still-open home reads it at its next
        // click, without being rebuilt.
        settings.findViewById<Switch>(R.id.unLockedClassSwitch).performClick()
        sign(home, 2).performClick()
        // nextStartedActivity already took the earlier intent, so this one comes from the new
        // click.
        assertEquals(202, shadowOf(home).nextStartedActivity.getIntExtra("id", 0))
    }

    @Test
    fun settingsAreStoredAndShownAgain() {
        val settings = Robolectric.buildActivity(XiaoxueSettingActivity::class.java).setup().get()
        // Each click is stored at once; CacheUtil is read without closing the screen.
        settings.findViewById<Switch>(R.id.forceReadSwitch).performClick()
        settings.findViewById<RadioButton>(R.id.five).performClick()
        settings.findViewById<RadioButton>(R.id.oneMode).performClick()
        val stored = CacheUtil.getSetting()!!
        assertTrue(stored.isForceRead)
        assertEquals(5, stored.followReadTimes)
        // The oneMode button is stored as reciteMode 3, and the five button as followReadTimes 5.
        assertEquals(3, stored.reciteMode)
        assertFalse(stored.unlockedAllClass)

        // A new instance must show the stored values in its controls.
        val again = Robolectric.buildActivity(XiaoxueSettingActivity::class.java).setup().get()
        assertTrue(again.findViewById<Switch>(R.id.forceReadSwitch).isChecked)
        assertTrue(again.findViewById<RadioButton>(R.id.five).isChecked)
        assertTrue(again.findViewById<RadioButton>(R.id.oneMode).isChecked)
    }

    @Test
    fun leavingChildModeGoesBackToMainActivity() {
        CacheUtil.setSwitchStatus(1)
        val home = openHome()
        home.findViewById<TextView>(R.id.exitChildModeTv).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        // Leaving resets the switch status to 0, so the launcher no longer routes to the child
        // home.
        assertEquals(0, CacheUtil.getSwitchStatus())
        assertTrue(home.isFinishing)
    }
}
