package com.cymezo.scooterrecite.model.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One character (Chinese) or word (English) of a text being recited. type and itemType hold a
 * TextType code; itemType follows type unless it is given separately. Items start hidden
 * (isShow false) until a show mode or a custom blank choice makes them visible.
 */
data class TextBean(
    var element: String = "",
    var currentWorld: Int = 0,
    var currentSentence: Int = 0,
    var currentParagraph: Int = 0,
    var type: Int = TextType.TYPE_TEXT,
    override var itemType: Int = type,
    var role: String? = null,
    var isShow: Boolean = false
) : MultiItemEntity {

    /**
     * For the older grid layout, which builds items from single characters; spanSize is the grid
     * width the item takes and is computed again by its SpanSizeLookup, so it is not stored.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        element: Char,
        currentWorld: Int,
        currentSentence: Int,
        currentParagraph: Int,
        type: Int,
        spanSize: Int
    ) : this(element.toString(), currentWorld, currentSentence, currentParagraph, type)
}
