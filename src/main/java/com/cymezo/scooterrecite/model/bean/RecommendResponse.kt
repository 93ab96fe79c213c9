/*
 * Response wrapping a nullable list of Recommend groups.
 */
package com.cymezo.scooterrecite.model.bean

data class RecommendResponse(val data: List<Recommend>? = null) : BaseResponse()
