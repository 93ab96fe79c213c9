package com.cymezo.scooterrecite.model.bean

data class LoginResponse(
    val user_info: UserInfo? = null,
    val token: String? = null
) : BaseResponse()
