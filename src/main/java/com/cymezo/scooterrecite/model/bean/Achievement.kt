package com.cymezo.scooterrecite.model.bean

/**
 * One medal on the achievement page; only earned ones (has_got) can be shared.
 */
data class Achievement(
    val title: String? = null,
    val completion_img: String? = null,
    val has_got: Boolean = false
)
