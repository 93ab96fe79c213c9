package com.cymezo.scooterrecite.model.bean

/**
 * A user who joined through the invite; an instance with no values is an empty slot.
 */
data class InvitedUsers(
    val nickname: String? = null,
    val avatar: String? = null
)
