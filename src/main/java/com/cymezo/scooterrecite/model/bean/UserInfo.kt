package com.cymezo.scooterrecite.model.bean

/**
 * The logged-in user, cached as JSON by CacheUtil. vip_exp_time and last_recite_time are in
 * seconds; vip_type 9 is a lifetime membership.
 */
data class UserInfo(
    val nickname: String? = null,
    val avatar: String? = null,
    val vip_exp_time: String? = null,
    val vip_type: Int = 0,
    val achievement_count: Int = 0,
    val accruing_attendance_days: Int = 0,
    val accruing_recite_seconds: Int = 0,
    val record_count: Int = 0,
    val last_recite_time: Double = 0.0
)
