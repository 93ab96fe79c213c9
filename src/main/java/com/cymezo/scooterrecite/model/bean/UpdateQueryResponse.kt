/*
 * Response telling whether an update is needed; false by default.
 */
package com.cymezo.scooterrecite.model.bean

data class UpdateQueryResponse(val need_update: Boolean = false) : BaseResponse()
