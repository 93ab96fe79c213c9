package com.cymezo.scooterrecite.ui.me.viewmodel

import com.google.gson.JsonObject
import com.cymezo.scooterrecite.model.bean.BaseResponse
import com.cymezo.scooterrecite.network.HttpRequestManger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class LoginViewModel {

    /**
     * Suspends until smsv3 returns; exceptions from it reach the caller.
     */
    suspend fun sendSms(mobile:String,verification:String): BaseResponse {
        val jsonObject = JsonObject()
        jsonObject.addProperty("mobile", mobile)
        jsonObject.addProperty("verification",verification)
        // Gson serializes the object to JSON, and the UTF-8 charset in the media type sets how
        // okhttp encodes that string into the request body.
        val requestBody = jsonObject.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
        return HttpRequestManger.ApiServiceHolder.apiService().smsv3(requestBody)
    }
}
