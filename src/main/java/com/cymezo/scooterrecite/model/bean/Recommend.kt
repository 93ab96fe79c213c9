package com.cymezo.scooterrecite.model.bean

import java.io.Serializable

/**
 * A group of recommendations; passed to RecommendGroupListActivity as a Serializable extra.
 */
data class Recommend(
    val name: String? = null,
    val details: List<RecommendDetail>? = null
) : Serializable
