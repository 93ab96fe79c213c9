package com.cymezo.scooterrecite.model.bean

/**
 * A role of a dialogue text and how many sentences it speaks.
 */
data class RoleEntity(
    val sentence_total: Int = 0,
    val role: String = ""
)
