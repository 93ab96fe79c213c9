package com.cymezo.scooterrecite.model.bean

/**
 * daily_attendance_days holds the days of the requested month on which the user checked in.
 */
data class AttendanceResponse(
    val accruing_attendance_days: Int = 0,
    val daily_attendance_days: List<Int> = emptyList()
) : BaseResponse()
