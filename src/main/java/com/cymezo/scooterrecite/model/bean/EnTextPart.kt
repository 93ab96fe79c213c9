package com.cymezo.scooterrecite.model.bean

/**
 * One entry of an English text's details, as parsed for paragraph selection.
 */
data class EnTextPart(
    val role: String? = null,
    val content: List<String>? = null
)
