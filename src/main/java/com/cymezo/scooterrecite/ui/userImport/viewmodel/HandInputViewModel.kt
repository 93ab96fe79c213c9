/*
 * Keeps the lines of text the user enters for manual import, and sends a title plus those lines to
 * the server as a JSON body. The server's reply is published through userChapterResponse. A reply
 * with a non-success status, or a failed request, shows an error message instead.
 */
package com.cymezo.scooterrecite.ui.userImport.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.baselib.ext.showError
import com.cymezo.scooterrecite.model.bean.CreateUserChapterResponse
import com.cymezo.scooterrecite.model.bean.UserChapterRequest
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Description  :用户手动导入模型
 */
class HandInputViewModel : BaseViewModel() {

    val contentList = MutableLiveData<List<String>>()

    /**
     * A new MutableLiveData has a null value, so this gives observers an empty list instead of
     * null.
     */
    init {
        if (null == contentList.value) {
            contentList.value = ArrayList()
        }
    }

    val userChapterResponse = MutableLiveData<CreateUserChapterResponse>()

    /**
     * 导入用户文本
     */
    fun createUserChapter(title: String, detail: List<String>) {
        request({
            HttpRequestManger.apiService.createUserChapter(
                    Gson().toJson(UserChapterRequest().apply {
                        this.title = title
                        this.details = detail
                    }).toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
            )
        }, {
            // Only a status equal to HTTP_SUCCESS stores the response and hides the loading
            // indicator. Any other status shows the server's msg and leaves userChapterResponse
            // unchanged.
            if (HTTP_SUCCESS == it.status) {
                userChapterResponse.value = it
                dismissLoading()
            } else {
                showError(it.msg)
            }
        }, {
            // Runs when the request itself fails, as opposed to returning a non-success status,
            // and shows a fixed message.
            showError("导入文本内容失败！")
        }, true)
    }

}
