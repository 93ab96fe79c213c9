package com.cymezo.scooterrecite.ui.me.viewmodel

import androidx.lifecycle.MutableLiveData
import cody.bus.ElegantBus
import com.google.gson.JsonObject
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.config.EventConfig
import com.cymezo.scooterrecite.model.bean.BaseResponse
import com.cymezo.scooterrecite.model.bean.LoginResponse
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.util.CacheUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class LoginViewModel : BaseViewModel() {

    /** The result of a login; a failed request arrives as a LoginResponse without status 200. */
    val loginResult = MutableLiveData<LoginResponse>()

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
        return HttpRequestManger.apiService.smsv3(requestBody)
    }

    /** One-click login with the token of the phone-number auth SDK. */
    fun quickLogin(token: String) {
        request({ HttpRequestManger.apiService.onekeyLogin(token) }, { onLogin(it) }, { loginResult.value = LoginResponse() }, true)
    }

    /** Login with the mobile number and the SMS code sent to it. */
    fun loginByMobile(mobile: String, code: String) {
        request({
            val jsonObject = JsonObject()
            jsonObject.addProperty("mobile", mobile)
            jsonObject.addProperty("code", code)
            HttpRequestManger.apiService.loginByMobile(
                jsonObject.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
            )
        }, { onLogin(it) }, {
            showToast("登录失败，请稍后再试！")
            loginResult.value = LoginResponse()
        }, true)
    }

    /**
     * A successful login stores the session, then tells the other screens ("changeLoginStatus");
     * a new user's first login also has the home screen offer the new-user gift.
     */
    private fun onLogin(response: LoginResponse) {
        if (response.isSuccess) {
            CacheUtil.setToken(response.token)
            CacheUtil.setUserInfo(response.user_info)
            ElegantBus.getDefault("changeLoginStatus").post(true)
            if (response.is_new_user) ElegantBus.getDefault(EventConfig.LOGIN_NEW_USER_SHOW_RECEIVED_DIALOG).post(true)
        } else {
            showToast(response.msg)
        }
        loginResult.value = response
    }
}
