/*
 * One plan entry, used by plan lists and plan chapter replies.
 */
package com.cymezo.scooterrecite.model.bean

data class Plan(
    val id: Int = 0,
    val title: String = ""
)
