/*
 * Asks the server to create an Alipay order for a VIP goods item, sending the goods id and the
 * view model's selected coupon as a JSON body.
 */
package com.cymezo.scooterrecite.ui.vipmall.viewmodel

import com.google.gson.JsonObject
import com.cymezo.scooterrecite.model.bean.AliPayBean
import com.cymezo.scooterrecite.network.HttpRequestManger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun VipMallViewModel.requestAliPay(goodsId: Int): AliPayBean {
    //构建Json字符串
    val jsonObject = JsonObject().apply {
        addProperty("goods_type", "vip")
        addProperty("goods_id", goodsId)
        // Null when no coupon is selected.
        addProperty("coupon_id", mSelectedCoupon?.id)
    }
    val requestBody = jsonObject.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
    return HttpRequestManger.apiService.alipay(requestBody)
}
