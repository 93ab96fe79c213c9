package com.cymezo.scooterrecite.model.bean

/**
 * token replaces the cached token after the user info changed.
 */
data class UpdateUserResponse(val token: String? = null) : BaseResponse()
