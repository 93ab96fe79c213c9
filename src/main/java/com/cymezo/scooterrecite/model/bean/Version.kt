package com.cymezo.scooterrecite.model.bean

/**
 * A textbook version.
 */
data class Version(
    val version_name: String = "",
    val version_num: Int = 0
)
