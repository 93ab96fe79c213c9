package com.cymezo.scooterrecite.model.bean

/**
 * A weekly summary; begin_day and end_day are in seconds.
 */
data class WeekSummary(
    val begin_day: Int = 0,
    val end_day: Int = 0,
    val pre_summary: String? = null,
    val summary: String? = null,
    val accruing_recite_chapters: Int = 0,
    val accruing_recite_seconds: Int = 0
)
