package com.cymezo.scooterrecite.model.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * A user-imported chapter, or a folder of them (itemType 0, with name and chapter_count).
 * Passed to ImportContentDirActivity as a Serializable extra.
 */
data class UserChapter(
    val id: Int = 0,
    val name: String? = null,
    val chapter_count: Int = 0,
    val title: String? = null,
    val summary: String? = null,
    val recite_amount: Int = 0,
    val language: Int = 0,
    override var itemType: Int = 1
) : MultiItemEntity, Serializable
