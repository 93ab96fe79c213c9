package com.cymezo.scooterrecite.model.bean

/**
 * A coupon announced by the activity pop-up request.
 */
data class PopCoupon(
    val title: String? = null,
    val description: String? = null
)
