package com.cymezo.scooterrecite.model.bean

/**
 * count is the total number of matches over all pages.
 */
data class SearchResponse(
    val count: Int = 0,
    val results: List<SearchResult>? = null
) : BaseResponse() {

    /**
     * classText stays null when a result carries no text.
     */
    data class SearchResult(val classText: ClassTextBean? = null)
}
