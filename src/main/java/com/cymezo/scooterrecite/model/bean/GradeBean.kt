package com.cymezo.scooterrecite.model.bean

/**
 * A grade or volume choice: name is shown and sent to the server, value is its number.
 */
data class GradeBean(
    val name: String = "",
    val value: Int = 0
)
