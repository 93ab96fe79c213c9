/*
 * Reply whose recite_list holds recommendation details and may be null.
 */
package com.cymezo.scooterrecite.model.bean

data class ReciteListResponse(val recite_list: List<RecommendDetail>? = null) : BaseResponse()
