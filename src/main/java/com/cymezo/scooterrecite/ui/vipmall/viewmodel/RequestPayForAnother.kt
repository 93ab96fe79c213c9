/*
 * Requests a pay-for-another order for VIP goods as plain call arguments; with no coupon selected,
 * coupon id 0 is sent.
 */
package com.cymezo.scooterrecite.ui.vipmall.viewmodel

import com.cymezo.scooterrecite.model.bean.PayForAnotherResponse
import com.cymezo.scooterrecite.network.HttpRequestManger

suspend fun VipMallViewModel.requestPayForAnother(goodsId: Int): PayForAnotherResponse {
    val apiService = HttpRequestManger.apiService
    val couponId = mSelectedCoupon?.id ?: 0
    return apiService.payForAnother("vip", goodsId, couponId)
}
