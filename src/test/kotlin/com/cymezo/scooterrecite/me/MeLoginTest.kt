package com.cymezo.scooterrecite.me

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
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
import server.smsCodeFor

@RunWith(RobolectricTestRunner::class)
class MeLoginTest {

    @Before
    fun setUp() {
        backend
        CacheUtil.resetDataWhenRelogin()
    }

    @Test
    fun oneClickUnavailableFallsBackToSmsLogin() {
        val quick = Robolectric.buildActivity(QuickLoginActivity::class.java).setup().get()
        waitUntil { shadowOf(quick).peekNextStartedActivity() != null }
        startedBy(quick, LoginActivity::class.java)
    }

    @Test
    fun smsLoginStoresTokenAndUser() {
        val login = loginWith("13900000001") { backend.smsCodeFor(it)!! }
        waitUntil { login.isFinishing }
        assertEquals("用户0001", CacheUtil.getUserInfo()?.nickname)
        assertEquals(CacheUtil.getToken()?.let { backend.users[it]?.get("phone")?.asString }, "13900000001")
    }

    @Test
    fun wrongCodeIsRefused() {
        val login = loginWith("13900000002") { m -> if (backend.smsCodeFor(m) == "000000") "111111" else "000000" }
        waitUntil { login.mViewModel.loginResult.value != null }
        assertFalse(login.isFinishing)
        assertNull(CacheUtil.getToken())
    }

    /** Types the number, passes the captcha page, types the code [code] gives and logs in. */
    private fun loginWith(mobile: String, code: (String) -> String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.phoneEt).setText(mobile)
        login.findViewById<Button>(R.id.getCodeBtn).performClick()
        // The captcha page's script reports its result through the page's JS bridge.
        startedBy(login, VerifyActivity::class.java).smsVerify("captcha-ok")
        waitUntil { backend.smsCodeFor(mobile) != null }
        login.findViewById<EditText>(R.id.codeEt).setText(code(mobile))
        login.findViewById<CheckBox>(R.id.agreeCb).isChecked = true
        login.findViewById<Button>(R.id.loginBtn).performClick()
        return login
    }
}
