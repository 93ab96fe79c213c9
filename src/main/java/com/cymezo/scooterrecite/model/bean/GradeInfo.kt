package com.cymezo.scooterrecite.model.bean

/**
 * The grade chosen by the user, cached as JSON by CacheUtil.
 */
data class GradeInfo(
    var subject: GradeBean? = null,
    var volume: GradeBean? = null,
    var chineseVersion: Version? = null,
    var englishVersion: Version? = null
)
