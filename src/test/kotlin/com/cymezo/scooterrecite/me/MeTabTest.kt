/*
 * Tests the Me tab fragment inside MeTabHost, a bare activity that adds MeFragment to a single
 * FrameLayout, for users seeded with signIn. The tests cover the profile and VIP labels, the
 * logged-out labels, nickname editing, logout from the settings screen and account deletion.
 * Navigation is checked by taking the started intent with startedBy and building that screen,
 * whose actions then write through to backend and CacheUtil. After changing server data, a test
 * builds a new host so the fragment loads the data again.
 */
package com.cymezo.scooterrecite.me

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.tap
import com.cymezo.scooterrecite.ui.me.activity.DelecteAccountActivity
import com.cymezo.scooterrecite.ui.me.activity.SettingActivity
import com.cymezo.scooterrecite.ui.me.activity.UpdateUserInfoActivity
import com.cymezo.scooterrecite.ui.me.fragment.MeFragment
import com.cymezo.scooterrecite.ui.vipmall.activity.VipMallActivity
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

/** Hosts the Me tab as MainActivity does (tab 3). */
class MeTabHost : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the AppCompat views in the fragment
        // inflate with an AppCompat theme.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // The host has no layout file, so a framework id serves as the container id.
        setContentView(FrameLayout(this).apply { id = android.R.id.custom })
        // commitNow adds the fragment synchronously, so its views exist by the time setup()
        // returns.
        supportFragmentManager.beginTransaction().add(android.R.id.custom, MeFragment()).commitNow()
    }
}

@RunWith(RobolectricTestRunner::class)
class MeTabTest {

    @Before
    fun setUp() {
        backend
    }

    /**
     * setup() runs the activity through create, start and resume, and the fragment starts loading
     * there.
     */
    private fun meTab() = Robolectric.buildActivity(MeTabHost::class.java).setup().get()

    private fun text(activity: AppCompatActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsProfileAndVipState() {
        signIn("token-me-tab", "小红")
        var me = meTab()
        // The nickname is shown only after the user is loaded, so the test waits for it before
        // reading the VIP label.
        waitUntil { text(me, R.id.leftUserNameTv) == "小红" }
        assertEquals("未开通会员", text(me, R.id.vipExpTimeTv))
        // 立即开通 passes its tap on to the VIP row
        tap(me.findViewById(R.id.goVipMallBtn))
        startedBy(me, VipMallActivity::class.java)
        // a month of VIP shows as the days left
        backend.users["token-me-tab"]!!.addProperty("vip_exp_time", (System.currentTimeMillis() / 1000 + 30 * 86400).toString())
        // The first host has already loaded the old user, so a new one is built to read the
        // changed expiry.
        me = meTab()
        waitUntil { text(me, R.id.vipExpTimeTv) == "会员有效期剩30天" }
        assertEquals("立即续费", text(me, R.id.goVipMallBtn))
    }

    @Test
    fun loggedOutShowsLoginState() {
        // Clearing the stored session before building the tab makes it render as logged out.
        CacheUtil.resetDataWhenRelogin()
        val me = meTab()
        assertEquals("未登录", text(me, R.id.leftUserNameTv))
        assertEquals("立即开通", text(me, R.id.goVipMallBtn))
    }

    @Test
    fun nicknameChangeIsSaved() {
        signIn("token-nick", "旧名字")
        val me = meTab()
        waitUntil { text(me, R.id.leftUserNameTv) == "旧名字" }
        // Tapping the name opens the edit screen, whose intent is taken by startedBy.
        me.findViewById<TextView>(R.id.leftUserNameTv).performClick()
        val edit = startedBy(me, UpdateUserInfoActivity::class.java)
        edit.findViewById<EditText>(R.id.nicknameEt).setText("新名字")
        edit.findViewById<Button>(R.id.saveBtn).performClick()
        // Saving sends a request, and the screen finishes once the reply is handled.
        waitUntil { edit.isFinishing }
        assertEquals("新名字", backend.users["token-nick"]!!.get("nickname").asString)
        // The new name must reach both the server and the locally cached user.
        assertEquals("新名字", CacheUtil.getUserInfo()?.nickname)
    }

    @Test
    fun logOutClearsTheSession() {
        signIn("token-logout", "小明")
        val me = meTab()
        me.findViewById<android.view.View>(R.id.settingLayout).performClick()
        val setting = startedBy(me, SettingActivity::class.java)
        setting.findViewById<Button>(R.id.logoutBtn).performClick()
        // Logout clears the session synchronously, because the asserts follow the click with no
        // wait.
        assertNull(CacheUtil.getToken())
        assertNull(CacheUtil.getUserInfo())
    }

    @Test
    fun deletingTheAccountLogsOut() {
        signIn("token-delete", "小刚")
        val delete = Robolectric.buildActivity(DelecteAccountActivity::class.java).setup().get()
        delete.findViewById<Button>(R.id.deleteBtn).performClick()
        assertFalse(delete.isFinishing) // not confirmed: nothing is sent
        // Ticking the box is the confirmation that lets the second tap send the request.
        delete.findViewById<CheckBox>(R.id.checkeBox).isChecked = true
        delete.findViewById<Button>(R.id.deleteBtn).performClick()
        waitUntil { delete.isFinishing }
        assertNull(CacheUtil.getToken())
        // Deletion removes the user on the server, not only the local token.
        assertNull(backend.users["token-delete"])
    }
}
