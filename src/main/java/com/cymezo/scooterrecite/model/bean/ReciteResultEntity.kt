package com.cymezo.scooterrecite.model.bean

/**
 * Recitation progress as sent by the recite socket and built locally during spelling. status is
 * the server's state text ("end", "client end", "time out", ...).
 */
data class ReciteResultEntity(
    var status: String? = null,
    var task_id: String? = null,
    var current_paragraph: Int = 0,
    var current_sentence: Int = 0,
    var current_p_world_index: Int = 0,
    var error_details: MutableList<ErrorDetail>? = mutableListOf(),
    var sentence_total: Int = 0,
    var right_total: Int = 0,
    var completion_status: Int? = null
)
