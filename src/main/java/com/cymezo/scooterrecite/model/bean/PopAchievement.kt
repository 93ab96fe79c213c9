package com.cymezo.scooterrecite.model.bean

/**
 * A newly earned achievement announced by the activity pop-up request.
 */
data class PopAchievement(
    val title: String? = null,
    val completion_img: String? = null
)
