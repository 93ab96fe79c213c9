/*
 * Response wrapping one ShowFeedBackData in its data field, built on BaseResponse.
 */
package com.cymezo.scooterrecite.model.bean

data class ShowFeedBackResponse(val data: ShowFeedBackData) : BaseResponse()
