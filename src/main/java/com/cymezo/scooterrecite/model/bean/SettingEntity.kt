package com.cymezo.scooterrecite.model.bean

/**
 * Reading settings, cached as JSON by CacheUtil.
 */
data class SettingEntity(
    var textSize: Float = 18f,
    var textBg: String = "#FFF5F7FA",
    var audioSpeed: Float = 1.0f,
    var isPlayTitleAndAuthor: Boolean = true,
    var isShowPlayRecordTips: Boolean = true,
    var isForceRead: Boolean = false,
    var unlockedAllClass: Boolean = false,
    var followReadTimes: Int = 3,
    var reciteMode: Int = 4
)
