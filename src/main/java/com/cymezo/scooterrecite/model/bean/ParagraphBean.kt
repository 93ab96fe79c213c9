package com.cymezo.scooterrecite.model.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One paragraph of a text being recited, holding its words or characters in textList.
 */
data class ParagraphBean(
    var currentParagraph: Int = 0,
    override var itemType: Int = 0,
    var role: String? = null,
    var textList: MutableList<TextBean>? = null
) : MultiItemEntity
