package com.cymezo.scooterrecite.model.bean

/**
 * One line of a dialogue text: the speaking role and the pieces of its text.
 */
data class Detail(
    val role: String = "",
    val content: List<String> = emptyList()
)
