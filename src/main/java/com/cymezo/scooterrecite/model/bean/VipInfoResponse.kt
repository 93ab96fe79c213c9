/*
 * Response carrying vip_info as GoodsBean items and coupons as CouponBean items.
 */
package com.cymezo.scooterrecite.model.bean

data class VipInfoResponse(
    val vip_info: List<GoodsBean>? = null,
    val coupons: List<CouponBean>? = null
) : BaseResponse()
