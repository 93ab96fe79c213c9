/*
 * Reply carrying a list of recommendation details; data may be null.
 */
package com.cymezo.scooterrecite.model.bean

data class RcommendXiaoxueResponse(val data: List<RecommendDetail>? = null) : BaseResponse()
