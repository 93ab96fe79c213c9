package com.cymezo.scooterrecite.model.bean

/**
 * The newest app release. apk_size is in bytes; need_update forces the update.
 */
data class VersionInfo(
    val version_code: Int = 0,
    val version_name: String = "",
    val apk_url: String = "",
    val apk_size: Long = 0L,
    val need_update: Boolean = false,
    val description: String = ""
)
