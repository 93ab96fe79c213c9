package com.cymezo.scooterrecite.model.bean

/**
 * token and user_info are nullable, so a failed login may carry neither.
 */
data class LoginResponse(
    val user_info: UserInfo? = null,
    val token: String? = null,
    /** true on the first login of a new user (a new phone number). */
    val is_new_user: Boolean = false
) : BaseResponse()
