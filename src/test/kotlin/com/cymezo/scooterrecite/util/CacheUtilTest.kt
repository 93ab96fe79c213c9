/*
 * Round-trips values through CacheUtil under Robolectric. resetDataWhenRelogin clears the token,
 * the user info and the error-tips flag together, and ScooterUtil.isNeedLogin follows the token.
 * Grade info and search history are cleared by storing null. Custom blanks are stored under three
 * numeric keys. Each test stores a value, reads it back, and checks what a clear or a different
 * key returns.
 */
package com.cymezo.scooterrecite.util

import com.cymezo.scooterrecite.model.bean.GradeBean
import com.cymezo.scooterrecite.model.bean.GradeInfo
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.model.bean.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** CacheUtil through the MMKV stand-in: what is stored comes back, and clearing clears. */
@RunWith(RobolectricTestRunner::class)
class CacheUtilTest {

    @Test
    fun tokenDecidesLoginAndReloginClearsIt() {
        // No token is stored at the start, so login is needed.
        assertTrue(ScooterUtil.isNeedLogin())
        CacheUtil.setToken("t-1")
        CacheUtil.setUserInfo(UserInfo(nickname = "小红"))
        CacheUtil.setSHowReciteErrorTips(false)
        assertEquals("t-1", CacheUtil.getToken())
        assertFalse(ScooterUtil.isNeedLogin())

        CacheUtil.resetDataWhenRelogin()
        assertNull(CacheUtil.getToken())
        assertNull(CacheUtil.getUserInfo())
        // After the reset the error-tips flag reads true again, although false was stored above.
        assertTrue(CacheUtil.isSHowReciteErrorTips())
        assertTrue(ScooterUtil.isNeedLogin())
    }

    @Test
    fun gradeInfoRoundTripsAndNullClears() {
        CacheUtil.setGradeInfo(GradeInfo(GradeBean("三年级", 3), GradeBean("下册", 2)))
        assertEquals(GradeInfo(GradeBean("三年级", 3), GradeBean("下册", 2)), CacheUtil.getGradeInfo())
        CacheUtil.setGradeInfo(null)
        assertNull(CacheUtil.getGradeInfo())
    }

    @Test
    fun searchHistoryKeepsOrderAndNullClears() {
        CacheUtil.setSearchHistory(listOf("静夜思", "春晓", "静夜思"))
        // The list comes back unchanged: order is kept and the duplicate is not removed.
        assertEquals(listOf("静夜思", "春晓", "静夜思"), CacheUtil.getSearchHistory())
        CacheUtil.setSearchHistory(null)
        assertNull(CacheUtil.getSearchHistory())
    }

    @Test
    fun customBlanksAreKeptPerTextSourceAndLanguage() {
        CacheUtil.setCustomTaokongInfo(12, 1, 2, mutableListOf(TextBean("apple", isShow = true)))
        assertEquals(listOf(TextBean("apple", isShow = true)), CacheUtil.getCustomTaokongInfo(12, 1, 2))
        // Changing the third key gives null, so each key combination is stored on its own.
        assertNull(CacheUtil.getCustomTaokongInfo(12, 1, 1))
        // Changing the middle key gives null as well.
        assertNull(CacheUtil.getCustomTaokongInfo(12, 0, 2))
    }
}
