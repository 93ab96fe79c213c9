/*
 * Reply to a pay-for-another request; order_id identifies the order.
 */
package com.cymezo.scooterrecite.model.bean

data class PayForAnotherResponse(val order_id: String = "") : BaseResponse()
