/*
 * Holds a nullable list of Recommend groups, like RecommendResponse.
 */
package com.cymezo.scooterrecite.model.bean

data class RecommendResponseV3(val data: List<Recommend>? = null) : BaseResponse()
