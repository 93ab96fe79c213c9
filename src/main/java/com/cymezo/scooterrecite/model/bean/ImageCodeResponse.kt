package com.cymezo.scooterrecite.model.bean

/**
 * image is the captcha picture as an encoded string.
 */
data class ImageCodeResponse(val image: String? = null) : BaseResponse()
