/*
 * Checks the Me tab's record screens against server data seeded per test. Each test signs in a
 * user under its own token and writes achievements, check-in days or exchange codes into backend
 * through the server helpers. It then builds the activity with Robolectric and waits for the
 * activity's asynchronous load before asserting. redeem drives the exchange-code screen from start
 * to end on a fresh screen for every call, and reads the reason from the result activity that the
 * screen starts.
 */
package com.cymezo.scooterrecite.me

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.model.bean.Achievement
import com.cymezo.scooterrecite.ui.me.activity.AchievementActivity
import com.cymezo.scooterrecite.ui.me.activity.CalenderActivity
import com.cymezo.scooterrecite.ui.me.activity.ExChangeCodeActivity
import com.cymezo.scooterrecite.ui.me.activity.ExChangeResultActivity
import com.cymezo.scooterrecite.ui.me.adapter.AchievementAdapter
import com.cymezo.scooterrecite.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.addCdKey
import server.grantAchievement
import server.markAttendance
import java.time.LocalDate

/** Achievements, the check-in calendar and exchange codes, as the server has them. */
@RunWith(RobolectricTestRunner::class)
class MeRecordsTest {

    @Before
    fun setUp() {
        // The value is discarded: backend is read only so that it exists before any activity is
        // built and sends requests.
        backend
    }

    @Test
    fun achievementsShowWhichMedalsAreEarned() {
        signIn("token-medals", "小李")
        backend.grantAchievement("token-medals", "连续打卡7天")
        val activity = Robolectric.buildActivity(AchievementActivity::class.java).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerview).adapter as AchievementAdapter
        // The adapter is filled only after the fetch returns, so asserting right after setup would
        // see an empty list.
        waitUntil { adapter.data.isNotEmpty() }
        // The adapter holds every medal, and only the one granted above may have has_got set.
        assertEquals(listOf("连续打卡7天"), adapter.data.filter(Achievement::has_got).map { it.title })
    }

    @Test
    fun calendarMarksTheServersCheckInDays() {
        signIn("token-calendar", "小周")
        val today = LocalDate.now()
        backend.markAttendance("token-calendar", today)
        // The two marks fall in different months, for example the 15th of this month and the 15th
        // of last month.
        backend.markAttendance("token-calendar", today.minusMonths(1))
        val activity = Robolectric.buildActivity(CalenderActivity::class.java).setup().get()
        waitUntil { activity.mViewModel.attendanceResponse.value != null }
        // Both marks count toward the total, so the count reads 2 although one of them is in last
        // month.
        assertEquals("2", activity.findViewById<TextView>(R.id.attendanceDaysTv).text.toString())
        // The daily list holds only the current month's days: with the example above it is [15],
        // not [15, 15].
        assertEquals(listOf(today.dayOfMonth), activity.mViewModel.attendanceResponse.value!!.daily_attendance_days)
    }

    @Test
    fun exchangeCodeShowsItsResult() {
        signIn("token-cdkey", "小吴")
        backend.addCdKey("SR-GIFT-30", 30)
        assertEquals("获得30天会员", redeem("SR-GIFT-30"))
        // A second redemption of the same code must not grant days again.
        assertEquals("兑换码已被使用", redeem("SR-GIFT-30"))
        assertEquals("兑换码无效", redeem("NO-SUCH-CODE"))
        // Input that is only blank still starts the result screen, because redeem waits for a
        // started activity.
        assertEquals("请输入兑换码", redeem(" "))
        // The successful redemption set is_vip on the server, and the failed tries after it did
        // not clear it.
        assertEquals(true, backend.users["token-cdkey"]!!.get("is_vip").asBoolean)
    }

    /** Types [code], redeems it and returns the reason shown on the result screen. */
    private fun redeem(code: String): String {
        val activity = Robolectric.buildActivity(ExChangeCodeActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.cdkeyEt).setText(code)
        activity.findViewById<TextView>(R.id.ExchangeBtn).performClick()
        // The result screen is started only when the reply arrives. peek leaves the intent in
        // place so that startedBy can still take it.
        waitUntil { org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null }
        // startedBy takes the intent and fails unless it targets ExChangeResultActivity.
        val result = startedBy(activity, ExChangeResultActivity::class.java)
        return result.findViewById<TextView>(R.id.reasonTv).text.toString()
    }
}
