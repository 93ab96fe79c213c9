/*
 * Response with a record's nullable record_img and record_audio strings.
 */
package com.cymezo.scooterrecite.model.bean

data class RecordInfoResponse(
    val record_img: String? = null,
    val record_audio: String? = null
) : BaseResponse()
