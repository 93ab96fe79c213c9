package com.cymezo.scooterrecite.model.bean

/**
 * Tags a contributed chapter can be filed under.
 */
data class ChapterTagsResponse(val tags: List<Tag>? = null) : BaseResponse() {

    /**
     * tags may be null, and id is 0 when the reply omits it.
     */
    data class Tag(
        val id: Int = 0,
        val name: String? = null
    )
}
