/*
 * Covers the login screens under Robolectric at a fixed screen size. `setUp` touches the shared
 * backend and calls `resetDataWhenRelogin` before each test. The tests follow the one-click
 * fallback to SMS login, a first SMS login from the home screen, the captcha page's progress bar
 * and a wrong-code refusal. Login codes come from the backend's record of the SMS it sent for a
 * phone number.
 */
package com.cymezo.scooterrecite.me

import android.view.View
import android.webkit.WebView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.tap
import com.cymezo.scooterrecite.ui.home.activity.MainActivity
import com.cymezo.scooterrecite.ui.home.activity.WelcomeActivity
import com.cymezo.scooterrecite.ui.home.dialog.ReceivedVipDialog
import com.cymezo.scooterrecite.ui.me.activity.LoginActivity
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.me.activity.VerifyActivity
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.smsCodeFor

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MeLoginTest {

    @Before
    fun setUp() {
        backend
        CacheUtil.resetDataWhenRelogin()
    }

    @Test
    fun oneClickUnavailableFallsBackToSmsLogin() {
        val quick = Robolectric.buildActivity(QuickLoginActivity::class.java).setup().get()
        // Waits until quick login has started its next activity, which must be the SMS login.
        waitUntil { shadowOf(quick).peekNextStartedActivity() != null }
        startedBy(quick, LoginActivity::class.java)
    }

    @Test
    fun newUserLogsInBySmsFromTheHomeAndIsOfferedTheGift() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitUntil { welcome.isFinishing }
        val main = startedBy(welcome, MainActivity::class.java)
        tap(main.findViewById(R.id.goLoginBtn))
        val quick = startedBy(main, QuickLoginActivity::class.java)
        waitUntil { shadowOf(quick).peekNextStartedActivity() != null }
        // The code is read back from the backend for the number that was entered.
        val login = loginWith(startedBy(quick, LoginActivity::class.java), "13900000001") { backend.smsCodeFor(it)!! }
        waitUntil { login.isFinishing }
        // The new user's nickname matches the phone number's last four digits, "0001".
        assertEquals("用户0001", CacheUtil.getUserInfo()?.nickname)
        assertEquals(CacheUtil.getToken()?.let { backend.users[it]?.get("phone")?.asString }, "13900000001")
        // The gift dialog appears over the home screen once login completes.
        waitUntil { main.popup<ReceivedVipDialog>() != null }
    }

    @Test
    fun captchaPageShowsTheProgressOfEachLoad() {
        val verify = Robolectric.buildActivity(VerifyActivity::class.java).setup().get()
        val web = verify.findViewById<WebView>(R.id.webView)
        val progress = verify.findViewById<View>(R.id.webView_progress)
        // The progress callback is called directly: 100 hides the bar and 30 shows it again.
        shadowOf(web).webChromeClient!!.onProgressChanged(web, 100)
        assertEquals(View.GONE, progress.visibility)
        // a link followed on the page loads again
        shadowOf(web).webChromeClient!!.onProgressChanged(web, 30)
        assertEquals(View.VISIBLE, progress.visibility)
    }

    @Test
    fun wrongCodeIsRefused() {
        val login = loginWith(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "13900000002") { m ->
            if (backend.smsCodeFor(m) == "000000") "111111" else "000000"
        }
        waitUntil { login.mViewModel.loginResult.value != null }
        assertFalse(login.isFinishing)
        // The login screen stays open and no token is cached.
        assertNull(CacheUtil.getToken())
    }
}
