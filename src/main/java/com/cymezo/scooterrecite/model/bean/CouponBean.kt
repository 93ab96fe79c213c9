package com.cymezo.scooterrecite.model.bean

/**
 * A coupon for one goods item. exp_time is in seconds since the epoch; a percentage coupon
 * multiplies the price by percent_discount.
 */
data class CouponBean(
    val id: Int = 0,
    val title: String? = null,
    val exp_time: Double = 0.0,
    val goods_id: Int = 0,
    val is_percent: Boolean = false,
    val percent_discount: Double = 1.0
)
