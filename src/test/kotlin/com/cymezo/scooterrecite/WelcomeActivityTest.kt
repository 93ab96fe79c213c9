package com.cymezo.scooterrecite

import com.cymezo.scooterrecite.ui.home.activity.WelcomeActivity
import com.cymezo.scooterrecite.util.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Before
    fun setUp() {
        backend
    }

    @Test
    fun newUserGetsDefaultGradesAndGoesOn() {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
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
    fun unknownTokenTakesTheErrorPath() {
        CacheUtil.setToken("token-unknown")
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitUntil { activity.mViewModel.isIntSucces.value != null }
        assertFalse(activity.mViewModel.isIntSucces.value!!)
        assertFalse(activity.isFinishing)
        assertNull(CacheUtil.getToken())
        assertTrue(CacheUtil.getUserInfo() == null)
    }
}
