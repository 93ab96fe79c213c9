package com.cymezo.scooterrecite.model.bean

/**
 * A VIP goods item. price and discount are in cents; discount is the amount actually charged.
 */
data class GoodsBean(
    val id: Int = 0,
    val name: String? = null,
    val description: String? = null,
    val tag: String = "",
    val price: Int = 0,
    val discount: Int = 0,
    val show_top_img_url: String? = null,
    val show_bottom_tag: String? = null
)
