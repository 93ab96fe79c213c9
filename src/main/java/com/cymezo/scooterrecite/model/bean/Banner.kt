package com.cymezo.scooterrecite.model.bean

/**
 * A home page banner. image is relative to Config.BASE_URL; point_to is either a web address or
 * the name of an in-app destination.
 */
data class Banner(
    val name: String? = null,
    val image: String? = null,
    val point_to: String = ""
)
