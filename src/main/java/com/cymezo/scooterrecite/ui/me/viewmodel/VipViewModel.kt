/*
 * Fetches invite info, share detail and VIP grants, and creates share records, each through the
 * base request helper with the same pattern: the first block makes the API call, a status of 200
 * publishes the response to its LiveData field, any other status toasts the server's msg, and a
 * thrown failure toasts a fixed message. Screens observe the four fields, which only ever receive
 * successful responses.
 */
package com.cymezo.scooterrecite.ui.me.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.model.bean.CreateShareResponse
import com.cymezo.scooterrecite.model.bean.GetVipResponse
import com.cymezo.scooterrecite.model.bean.InviteInfoResponse
import com.cymezo.scooterrecite.model.bean.ShareDetailResponse
import com.cymezo.scooterrecite.network.HttpRequestManger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class VipViewModel : BaseViewModel() {
    /**
     * Each of these fields is written only on status 200, so it keeps the last successful response
     * and is left unchanged after an error.
     */
    val inviteInfo = MutableLiveData<InviteInfoResponse>()
    val getVipResponse = MutableLiveData<GetVipResponse>()
    val shareDetailResponse = MutableLiveData<ShareDetailResponse>()
    val createShareResponse = MutableLiveData<CreateShareResponse>()

    /**
     * Creates a share record of the given share type.
     */
    fun createShareInfo(type: String) {
        request({
            // The JSON body has a single share_type field holding type.
            val requestBody =
                "{\"share_type\":\"$type\"}".toRequestBody("application/json".toMediaType())
            HttpRequestManger.apiService.createShare(requestBody)
        }, {
            // A non-200 status shows the server's msg, as the other requests here do.
            if (200 == it.status) {
                createShareResponse.value = it
            } else {
                showToast(it.msg)
            }
        }, {
            showToast("邀请信息获取失败")
        }, false
        )
    }


    /**
     * This call passes true as the last request argument; createShareInfo and getShareDetail pass
     * false.
     */
    fun getInviteInfo() {
        request({ HttpRequestManger.apiService.getInviteInfo() },
            {
                if (it.status == 200) {
                    inviteInfo.value = it
                } else {
                    showToast(it.msg)
                }
            }, {
                showToast("获取信息失败！")
            }, true
        )
    }

    fun getShareDetail() {
        request({
            HttpRequestManger.apiService.getShareDetail()
        }, {
            if (it.status == 200) {
                shareDetailResponse.value = it
            } else {
                showToast(it.msg)
            }
        }, {
            showToast("获取信息失败")
        }, false
        )
    }

    fun getVip() {
        request({
            HttpRequestManger.apiService.getVIP()
        }, {
            if (it.status == 200) {
                // Unlike the other three requests, this one also shows a toast on success, before
                // publishing the response.
                showToast("领取会员成功！")
                getVipResponse.value = it
            }else{
                showToast(it.msg)
            }

        }, {
            showToast("获取信息失败！")
        }, true
        )
    }
}
