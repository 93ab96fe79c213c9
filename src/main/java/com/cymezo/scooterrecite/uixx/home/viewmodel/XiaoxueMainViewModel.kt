/*
 * Fetches recommended content for a language and posts a successful response to recommendResponse.
 * Any other status, or a failed request, shows a toast instead and leaves the LiveData unchanged.
 */
package com.cymezo.scooterrecite.uixx.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.model.bean.RcommendXiaoxueResponse
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger

class XiaoxueMainViewModel :BaseViewModel(){

    var recommendResponse: MutableLiveData<RcommendXiaoxueResponse> = MutableLiveData<RcommendXiaoxueResponse>()

    /**
     * Same as calling the three-argument form with no alias and no page, so the request is sent
     * without them.
     */
    fun getRecommendList(language: Int){
        getRecommendList(language, null, null)
    }

    fun getRecommendList(language: Int, alias: String?= null, page: Int?=null){
        request({
            // When both alias and page are given, the overload that takes them is used. When both
            // are null, the short form is sent instead.
            if (alias == null && page == null) HttpRequestManger.apiService.getRecommendV2(language, true)
            else HttpRequestManger.apiService.getRecommendV2(language, alias!!, page!!, true)
        },{
            if (HTTP_SUCCESS == it.status) recommendResponse.value = it
            else showToast(it.msg)
        },{
            showToast("获取推荐信息失败")
        })
    }

}
