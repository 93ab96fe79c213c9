/*
 * Loads and updates the current user's profile through the API service, caching results in
 * CacheUtil and publishing the fetched response through LiveData. A successful nickname update
 * stores the returned token and then re-fetches the profile, so observers of getUserInfo get the
 * refreshed data.
 */
package com.cymezo.scooterrecite.ui.me.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.model.bean.LoginResponse
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.toast
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 更新用户信息
 */
class UpdateUserInfoViewModel : BaseViewModel() {

    private val userInfo = MutableLiveData<LoginResponse>()
    /**
     * Returns the mutable LiveData itself, so callers can also write to it.
     */
    fun getUserInfo() = userInfo

    /**
     * Request failures are ignored here, and a non-success status only shows the server message
     * when one is present.
     */
    fun fetchUserInfo() {
        request({ HttpRequestManger.apiService.getUserInfo() }, {
            if (HTTP_SUCCESS == it.status) {
                CacheUtil.setUserInfo(it.user_info)
                userInfo.value = it
            } else {
                it.msg?.let { msg ->
                    toast(msg)
                }
            }
        }, {})

    }

    fun updateUserInfo(nickname: String) {
        request({
            val jsonObject = JsonObject()
            jsonObject.addProperty("nickname", nickname)
            // Sends a JSON object with a single "nickname" field.
            val body = jsonObject.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
            HttpRequestManger.apiService.updateNickName(body)
        }, {
            if (HTTP_SUCCESS == it.status) {
                toast("更新成功")
                CacheUtil.setToken(it.token)
                // Reloads the profile so that userInfo reflects the new nickname.
                fetchUserInfo()
            } else {
                it.msg?.let { msg ->
                    toast(msg)
                }
            }
        }, {
            toast("提交失败，请稍后再试！")
        }, true)
    }
}
