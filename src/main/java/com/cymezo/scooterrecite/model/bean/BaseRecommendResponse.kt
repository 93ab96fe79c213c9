/*
 * Reply with sub-recommendation lists and hot recommendations; either may be null.
 */
package com.cymezo.scooterrecite.model.bean

data class BaseRecommendResponse(
    val sub_recommends: List<SubRecommendListBean>? = null,
    val hot_recommends: List<RecommendDetail>? = null
) : BaseResponse()
