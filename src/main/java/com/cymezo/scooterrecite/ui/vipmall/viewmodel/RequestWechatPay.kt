/*
 * Asks the server to create a WeChat Pay order for VIP goods, sending the goods id and the
 * selected coupon in a JSON body.
 */
package com.cymezo.scooterrecite.ui.vipmall.viewmodel

import com.google.gson.JsonObject
import com.cymezo.scooterrecite.model.bean.WechatPayResponse
import com.cymezo.scooterrecite.network.HttpRequestManger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun VipMallViewModel.requestWechatPay(goodsId: Int):WechatPayResponse {
    val jsonObject = JsonObject().apply {
        // Marks the order as an in-app payment.
        addProperty("trade_type", "APP")
        addProperty("goods_type", "vip")
        addProperty("goods_id", goodsId)
        // Null when no coupon is selected.
        addProperty("coupon_id", mSelectedCoupon?.id)
    }
    val requestBody = jsonObject.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
    return HttpRequestManger.apiService.wechatPay(requestBody)
}
