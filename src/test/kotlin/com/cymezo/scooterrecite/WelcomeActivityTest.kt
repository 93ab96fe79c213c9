package com.cymezo.scooterrecite

import com.cymezo.scooterrecite.me.loginWith
import com.cymezo.scooterrecite.me.startedBy
import com.cymezo.scooterrecite.ui.home.activity.MainActivity
import com.cymezo.scooterrecite.ui.home.activity.WelcomeActivity
import com.cymezo.scooterrecite.ui.me.activity.LoginActivity
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.util.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.smsCodeFor

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Before
    fun setUp() {
        backend
    }

    @Test
    fun newUserGetsDefaultGradesAndGoesOn() {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Finishing marks the end of the welcome screen's start-up work; waitUntil pumps the main
        // looper in the meantime.
        waitUntil { activity.isFinishing }
        assertEquals("七年级", CacheUtil.getGradeInfo()?.subject?.name)
        assertEquals("上册", CacheUtil.getGradeInfo()?.volume?.name)
        assertEquals("一年级", CacheUtil.getXiaoxueGradeInfo()?.subject?.name)
    }

    @Test
    fun storedTokenFetchesTheUser() {
        backend.addUser("token-welcome", "小明")
        CacheUtil.setToken("token-welcome")
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitUntil { activity.isFinishing }
        assertEquals("小明", CacheUtil.getUserInfo()?.nickname)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun rejectedSessionOpensTheLoginThenTheHome() {
        CacheUtil.setToken("token-unknown")
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitUntil { shadowOf(welcome).peekNextStartedActivity() != null }
        // The rejected token has been removed by the time the next screen starts.
        assertNull(CacheUtil.getToken())
        val quick = startedBy(welcome, QuickLoginActivity::class.java)
        waitUntil { shadowOf(quick).peekNextStartedActivity() != null }
        val login = loginWith(startedBy(quick, LoginActivity::class.java), "13900000003") { backend.smsCodeFor(it)!! }
        waitUntil { login.isFinishing }
        // The welcome screen, not only the login, has finished once the login completes.
        assertTrue(welcome.isFinishing)
        startedBy(login, MainActivity::class.java)
    }
}
