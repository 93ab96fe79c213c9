/*
 * Stores the app's settings and session data as key-value pairs in a single MMKV store whose ID is
 * MMKV_ID, with one setter and one getter for each key. Plain flags, numbers and strings are
 * written straight to MMKV. Beans and lists are turned into Gson JSON on the way in and parsed
 * back on the way out, and the parse runs inside runCatching, so a failure gives null instead of
 * throwing. A getter only sees the value from its own setter when both use the same key string,
 * and keys with no stored value fall back to each getter's default. resetDataWhenRelogin chains
 * three setters to clear the session.
 */
package com.cymezo.scooterrecite.util

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cymezo.scooterrecite.model.bean.ClassTextBean
import com.cymezo.scooterrecite.model.bean.GradeInfo
import com.cymezo.scooterrecite.model.bean.SettingEntity
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.model.bean.UserInfo
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date

object CacheUtil {
    /**
     * Every accessor opens the store under this ID, so they all read and write one shared key
     * space.
     */
    const val MMKV_ID: String = "app"

    fun setHisenseKey(hisenseKey: String) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv.encode("hisenseKey", hisenseKey)
    }

    fun getHisenseKey(): String? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.decodeString("hisenseKey")
    }

    // 活动弹窗
    fun setShowActivityDialog(isShow: Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.encode("ShowActivityDialog", isShow)
    }

    fun isShowActivityDialog(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // Defaults to true, so the dialog shows until something stores false; the other isShow
        // getters that take a true default work the same way.
        return mmkv.decodeBool("ShowActivityDialog", true)
    }

    //    展示背诵错误提示
    fun setSHowReciteErrorTips(enable: Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.encode("isSHowReciteErrorTips", enable)
    }

    fun isSHowReciteErrorTips(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.decodeBool("isSHowReciteErrorTips", true)
    }

    //    Token 登陆
    fun setToken(token: String?) {
        // A non-null token is stored as given; null goes to the elvis branch, which encodes a null
        // string under the same key.
        token?.let {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            mmkv.encode("token", token)
        } ?: let {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            mmkv.encode("token", null as String?)
        }
    }

    fun getToken(): String? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.decodeString("token")
    }

    //    用户信息
    fun setUserInfo(userInfo: UserInfo?) {
        // Null is stored as an empty string rather than JSON, so getUserInfo gets an empty string
        // back and Gson produces null instead of a UserInfo.
        userInfo?.let {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            mmkv.encode("userInfo", Gson().toJson(userInfo))
        } ?: let {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            mmkv.encode("userInfo", "")
        }
    }

    fun getUserInfo(): UserInfo? {
        // runCatching turns a JSON parse failure, such as a stored shape that no longer matches
        // UserInfo, into null for the caller.
        return kotlin.runCatching {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            val userInfoStr = mmkv.decodeString("userInfo")
            Gson().fromJson(userInfoStr, UserInfo::class.java)
        }.getOrNull()
    }

    //    推荐课程的id
    fun setRecommendId(recommendid: Int) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv.encode("recommendid", recommendid)
    }

    fun getRecommendId(): Int? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // decodeInt without a default returns 0 when the key is missing, so this never returns
        // null even though the type allows it; an unset value and a stored 0 look the same.
        return mmkv.decodeInt("recommendid")
    }

    @SuppressLint("SimpleDateFormat")
    fun getCountDownDate(): Date? {
        // A missing key makes decodeString return null, and parse then throws; runCatching turns
        // both that case and a malformed string into a null Date.
        return kotlin.runCatching {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            val date = mmkv.decodeString("countDownDate")
            // The pattern must match the text that setCountDownDate writes, or every read returns
            // null.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            simpleDateFormat.parse(date)
        }.getOrNull()
    }

    /**
     * Writes midnight of the given day with no zero padding: (y, 3, 9) becomes "y-3-9 00:00:00".
     * SimpleDateFormat reads single-digit fields under MM and dd, and MM is 1-based, so month must
     * be passed as 1 to 12.
     */
    fun setCountDownDate(year: Int, month: Int, day: Int) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv.encode("countDownDate", "$year-$month-$day 00:00:00")
    }

    fun setSecondShare(flag: Int) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv.encode("secondShare", flag)
    }

    fun getSecondShare(): Int {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // -1 is what callers get before any value has been stored, which keeps it apart from a
        // stored 0.
        return mmkv.decodeInt("secondShare", -1)
    }

    //    分享
    fun setShareData(day: Int) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv.encode("shareData", day)
    }

    fun getShareData(): Int {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // Same -1 default as getSecondShare, so an unset day count reads as negative.
        return mmkv.decodeInt("shareData", -1)
    }

    fun setCountDownTitle(countDownTitle: String?) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv.encode("countDownTitle", countDownTitle)
    }

    fun getCountDownTitle(): String? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.decodeString("countDownTitle")
    }

    //    设置
    fun setSetting(setting: SettingEntity?) {
        // Same null handling as setUserInfo: null writes an empty string, and getSetting then
        // returns null.
        setting?.let {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            mmkv.encode("setting", Gson().toJson(setting))
        } ?: let {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            mmkv.encode("setting", "")
        }
    }

    fun getSetting(): SettingEntity? {
        return kotlin.runCatching {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            val settingStr = mmkv.decodeString("setting")
            Gson().fromJson(settingStr, SettingEntity::class.java)
        }.getOrNull()
    }


    //    年级
    fun setGradeInfo(gradeInfo: GradeInfo?) {
        // Null writes an empty string, so getGradeInfo returns null for a cleared grade.
        gradeInfo?.let {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            mmkv.encode("gradeInfo", Gson().toJson(gradeInfo))
        } ?: let {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            mmkv.encode("gradeInfo", "")
        }
    }

    fun getGradeInfo(): GradeInfo? {
        return kotlin.runCatching {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            val gradeInfoStr = mmkv.decodeString("gradeInfo")
            Gson().fromJson(gradeInfoStr, GradeInfo::class.java)
        }.getOrNull()
    }

    //    重学
    fun setClickRerecite(agree: Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.encode("isClickRerecite", agree)
    }

    fun isClickRerecite(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // The first-time and re-recite flags default to false, the opposite of the show flags, so
        // they read as not done until set to true.
        return mmkv.decodeBool("isClickRerecite", false)
    }

    //    首次点击背诵
    fun setFirstClickRecite(agree: Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.encode("isFirstClickRecite", agree)
    }

    fun isFirstClickRecite(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.decodeBool("isFirstClickRecite", false)
    }

    //    首次记忆
    fun setFirstRecite(agree: Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.encode("isFirstRecite", agree)
    }

    fun isFirstRecite(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.decodeBool("isFirstRecite", false)
    }

    //    记忆步骤图
    fun setShowReciteStep(isShow: Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.encode("ShowReciteStep", isShow)
    }

    fun isShowReciteStep(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.decodeBool("ShowReciteStep", true)
    }

    //    28天计划
    fun setShow28Plan(isShow: Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.encode("Show28plan", isShow)
    }

    fun isShow28plan(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.decodeBool("Show28plan", true)
    }

    //    展示更换年级弹窗
    fun setShowChangeGradeTips(enable: Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.encode("isShowChangeGradeTips", enable)
    }

    fun isShowChangeGradeTips(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.decodeBool("isShowChangeGradeTips", true)
    }

    //    展示 ShotHand 提示弹窗
    fun setShowShotHandTips(isShow: Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.encode("ShotHandTips", isShow)
    }

    fun isShowShotHandTips(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.decodeBool("ShotHandTips", true)
    }

    //    开关状态
    fun getSwitchStatus(): Int? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // Like getRecommendId, a missing key reads as 0, never null.
        return mmkv.decodeInt("switchStatus")
    }

    fun setSwitchStatus(switchStatus: Int) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv.encode("switchStatus", switchStatus)
    }

    //    挖空提示弹窗
    fun setShowTaokongTips(isShow: Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.encode("ShowTaokongTips", isShow)
    }

    fun isShowTaokongTips(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.decodeBool("ShowTaokongTips", true)
    }

    //    导入记忆课程数据
    fun setImporList(importList: List<ClassTextBean>?) {
        // The list is stored whole as one JSON array, so each save replaces the previous list
        // entirely.
        importList?.let {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            mmkv.encode("importList", Gson().toJson(importList))
        } ?: let {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            mmkv.encode("importList", "")
        }
    }

    fun getImporList(): List<ClassTextBean>? {
        return kotlin.runCatching {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            val importList = mmkv.decodeString("importList")
            // The TypeToken keeps the element type that erasure would drop; without it Gson would
            // build maps instead of ClassTextBean items.
            Gson().fromJson<List<ClassTextBean>>(importList, object : TypeToken<List<ClassTextBean>>() {}.type)
        }.getOrNull()
    }

    //    主页Tab下标
    fun setMainTabIndex(index: Int): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.encode("mainTabIndex", index)
    }

    fun getMainTabIndex(): Int {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // Tab 0 is used until an index has been saved.
        return mmkv.decodeInt("mainTabIndex", 0)
    }

    // 自定义挖空数据
    fun setCustomTaokongInfo(id: Int, isSys: Int, language: Int, textList: MutableList<TextBean>) {
        // The key is built from the three arguments, so each combination keeps its own list: id
        // 12, isSys 1, language 0 is stored under "12-1-0". The getter must be called with the
        // same three values to find it.
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv.encode("$id-$isSys-$language", Gson().toJson(textList))
    }

    /**
     * Returns null when nothing is stored for that combination or the JSON does not parse, so
     * callers need a fallback.
     */
    fun getCustomTaokongInfo(id: Int, isSys: Int, language: Int): MutableList<TextBean>? {
        return kotlin.runCatching {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            val customTaokongInfo = mmkv.decodeString("$id-$isSys-$language")
            Gson().fromJson<MutableList<TextBean>>(customTaokongInfo, object : TypeToken<MutableList<TextBean>>() {}.type)
        }.getOrNull()
    }

    //    小学类型
    fun setXiaoxueClassType(xiaoxueclasstype: Int) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv.encode("xiaoxueclasstype", xiaoxueclasstype)
    }

    fun setFirstChildMode(agree: Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.encode("isFirstChildMode", agree)
    }

    fun isFirstChildMode(): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.decodeBool("isFirstChildMode", false)
    }

    /**
     * Unlike setGradeInfo, this takes a non-null GradeInfo, so it has no clearing branch.
     */
    fun setXiaoxueGradeInfo(xiaoxueGradeInfo: GradeInfo) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv.encode("xiaoxueGradeInfo", Gson().toJson(xiaoxueGradeInfo))
    }

    fun getXiaoxueGradeInfo(): GradeInfo? {
        return kotlin.runCatching {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            val gradeInfo = mmkv.decodeString("xiaoxueGradeInfo")
            Gson().fromJson(gradeInfo, GradeInfo::class.java)
        }.getOrNull()
    }

    /**
     * Order does not matter here, since each call writes its own key. Only the user info, the
     * token and the error-tips flag are reset; every other stored value stays as it was.
     */
    fun resetDataWhenRelogin() {
        setUserInfo(null)
        setToken(null)
        setSHowReciteErrorTips(true)
    }

    //    小学模块语言
    fun setXiaoxueLanguage(xiaoxuelanguage: Int) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv.encode("xiaoxuelanguage", xiaoxuelanguage)
    }

    fun getXiaoxueLanguage(): Int {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // Returns 0 when no language has been stored.
        return mmkv.decodeInt("xiaoxuelanguage")
    }

    fun getXiaoxueClassType(): Int {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // Pairs with setXiaoxueClassType above; an unset type reads as 0.
        return mmkv.decodeInt("xiaoxueclasstype")
    }

    //   更新隐私协议的版本号
    fun setPrivacyVersion(version: String): Boolean {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv.encode("privacyVersion", version)
    }

    fun getPrivacyVersion(): String {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // "1.0" is returned until some version string has been stored, so comparisons against it
        // need to allow for that default.
        return mmkv.decodeString("privacyVersion", "1.0")
    }

    //搜索历史
    fun setSearchHistory(searchList: List<String>?) {
        // Null writes an empty string, so getSearchHistory then returns null rather than an empty
        // list.
        searchList?.let {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            mmkv.encode("searchList", Gson().toJson(searchList))
        } ?: let {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            mmkv.encode("searchList", "")
        }
    }

    fun getSearchHistory(): List<String>? {
        return kotlin.runCatching {
            val mmkv = MMKV.mmkvWithID(MMKV_ID)
            val importList = mmkv.decodeString("searchList")
            // A missing key or an empty string makes Gson return null, and bad JSON gives null
            // through runCatching, so callers must treat null as no history.
            Gson().fromJson<List<String>>(importList, object : TypeToken<List<String>>() {}.type)
        }.getOrNull()
    }
}
