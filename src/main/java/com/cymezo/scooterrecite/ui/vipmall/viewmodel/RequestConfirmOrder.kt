/*
 * Queries the server for the state of a VIP order by goods id, posting a JSON body like the pay
 * requests but without any coupon.
 */
package com.cymezo.scooterrecite.ui.vipmall.viewmodel

import com.google.gson.JsonObject
import com.cymezo.scooterrecite.model.bean.OrderStateEleBean
import com.cymezo.scooterrecite.network.HttpRequestManger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun VipMallViewModel.requestConfirmOrder(goodsId: Int): OrderStateEleBean {
    val jsonObject = JsonObject().apply {
        addProperty("goods_type", "vip")
        addProperty("goods_id", goodsId)
    }
    val requestBody = jsonObject.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
    // Suspends until the order state response arrives.
    return HttpRequestManger.apiService.getOrderState(requestBody)
}
