package com.cymezo.scooterrecite.model.bean

/**
 * Recitation history of one chapter. update_time is in seconds, possibly with a fraction.
 */
data class RecordStatisticsBean(
    val id: Int = 0,
    val is_sys: Boolean = false,
    val language: Int = 0,
    val title: String? = null,
    val main_title: String? = null,
    val update_time: String? = null,
    val right_amount: Int = 0,
    val wrong_amount: Int = 0,
    val recite_amount: Int = 0,
    var need_review: Boolean = false
)
