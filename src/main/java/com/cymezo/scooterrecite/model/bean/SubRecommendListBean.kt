package com.cymezo.scooterrecite.model.bean

import java.io.Serializable

/**
 * A sub group of recommendations; passed to RecommendSubListActivity as a Serializable extra.
 */
data class SubRecommendListBean(
    val sub_title: String? = null,
    val recommends: List<RecommendDetail>? = null
) : Serializable
