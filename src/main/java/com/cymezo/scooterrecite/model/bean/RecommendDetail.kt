package com.cymezo.scooterrecite.model.bean

import java.io.Serializable

/**
 * One recommended list; passed to RecommendListActivity as a Serializable extra.
 */
data class RecommendDetail(
    val id: Int = 0,
    val volume: String? = null,
    val language: Int = 0,
    val title: String? = null,
    val img: String? = null,
    val chapters: List<ClassTextBean>? = null
) : Serializable
