package com.cymezo.scooterrecite.model.bean

import com.cymezo.scooterrecite.recite.ReciteStyle

/**
 * Reading settings, cached as JSON by CacheUtil.
 */
data class SettingEntity(
    var textSize: Float = ReciteStyle.TEXT_SIZE_MIDDLE,
    var textBg: String = ReciteStyle.TEXT_BG_DEFAULT,
    var audioSpeed: Float = 1.0f,
    var isPlayTitleAndAuthor: Boolean = true,
    var isShowPlayRecordTips: Boolean = true,
    var isForceRead: Boolean = false,
    var unlockedAllClass: Boolean = false,
    var followReadTimes: Int = 3,
    var reciteMode: Int = 4
)
