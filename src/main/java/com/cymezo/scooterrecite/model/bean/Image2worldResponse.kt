package com.cymezo.scooterrecite.model.bean

/**
 * Text recognised in an uploaded image.
 */
data class Image2worldResponse(val data: List<String>? = null) : BaseResponse()
