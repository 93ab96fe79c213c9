/*
 * Reply listing coupons plus shared status fields; the list may be null.
 */
package com.cymezo.scooterrecite.model.bean

data class CouponResponse(val coupons: List<CouponBean>? = null) : BaseResponse()
