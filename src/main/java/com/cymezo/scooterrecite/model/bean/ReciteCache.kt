package com.cymezo.scooterrecite.model.bean

/**
 * A saved recitation: the selected paragraphs, the result and the number of tips used.
 */
data class ReciteCache(
    var selectedParagraphList: List<Int>? = null,
    var reciteResult: ReciteResultEntity? = null,
    var tipTimes: Int = 0
)
