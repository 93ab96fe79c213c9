package com.cymezo.scooterrecite.model.bean

/**
 * One recitation error: p_world_array is the half-open range [first, last) of word indexes
 * within the paragraph.
 */
data class ErrorDetail(
    var p_world_array: List<Int>? = null,
    var paragraph: Int = 0,
    var sentence_index: Int = 0
)
