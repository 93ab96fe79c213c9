/*
 * Runs two text searches and publishes their results as LiveData for observers.
 * getSearchClassTextList passes text and page straight to the API and stores the response
 * unchanged, doing nothing on error. getSearchXiaoxueClassTextList serializes its four arguments
 * into a JSON body, maps the outcome onto a fresh UiState's numeric state and posts it on both the
 * success and error paths.
 */
package com.cymezo.scooterrecite.ui.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.baselib.state.UiState
import com.cymezo.scooterrecite.model.bean.ClassTextListResponse
import com.cymezo.scooterrecite.model.bean.SearchResponse
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.util.toast
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class SearchTextViewModel : BaseViewModel() {
    val searchResponse = MutableLiveData<SearchResponse>()
    fun getSearchClassTextList(text: String, page: Int) {
        request(
            { HttpRequestManger.apiService.getSearchClassTextListV2(text, page) },
            {
                // Set with value rather than postValue, so this callback must run on the main
                // thread.
                searchResponse.value = it
            },
            {},
        )
    }

    val searchXiaoxueListResponse = MutableLiveData<UiState<ClassTextListResponse>>()
    fun getSearchXiaoxueClassTextList(titleRegex: String, section: Int, language: Int, isSys: Int) {
        // A new UiState per call, so a value already posted is never mutated by a later search.
        val requestModel = UiState<ClassTextListResponse>()
        request(
            {
                HttpRequestManger.apiService.getSearchClassTextList(JsonObject().apply {
                    addProperty("title_regex", titleRegex)
                    addProperty("section", section)
                    addProperty("language", language)
                    addProperty("is_sys", isSys)
                }.toString().toRequestBody("application/json;charset=utf-8".toMediaType()))
            },
            {
                if (it.isSuccess) {
                    // 4: no results, 5: results found
                    if (it.data.isNullOrEmpty()) {
                        requestModel.state = 4
                    } else {
                        requestModel.state = 5
                    }
                    requestModel.data = it
                } else {
                    // State 2 marks failure, the same code the error callback uses.
                    requestModel.state = 2
                    it.msg?.toast()
                }
                searchXiaoxueListResponse.postValue(requestModel)
            },
            {
                requestModel.state = 2
                searchXiaoxueListResponse.postValue(requestModel)
            },
        )
    }

}
