package com.cymezo.scooterrecite.model.bean

/**
 * record_id is a decimal number sent as a string.
 */
data class ShareIdResponse(val record_id: String? = null) : BaseResponse()
