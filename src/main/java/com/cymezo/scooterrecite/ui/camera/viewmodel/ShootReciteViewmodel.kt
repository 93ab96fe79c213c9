/*
 * Turns a title and a list of text lines into a chapter-creation call. Each overload fills a
 * UserChapterRequest, serializes it with Gson into a JSON body and hands the API call to the base
 * request helper. A response whose status equals HTTP_SUCCESS is published through
 * userChapterResponse and the loading state is dismissed. Any other status shows the server
 * message, and a failed call shows a fixed error text.
 */
package com.cymezo.scooterrecite.ui.camera.viewmodel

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
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ShootReciteViewmodel : BaseViewModel() {

    /**
     * Set to an empty list in init, so its value is non-null right after construction.
     */
    val contentList = MutableLiveData<MutableList<String>>()

    val userChapterResponse = MutableLiveData<CreateUserChapterResponse>()

    init {
        if (contentList.value == null) {
            contentList.value = arrayListOf()
        }
    }

    /**
     * 导入文本内容
     */
    fun createUserChapter(title: String,detail:List<String>) {
        request({
            val userChapterRequest = UserChapterRequest()
            userChapterRequest.title = title
            userChapterRequest.details = detail
            // A new Gson instance is made per call, and the body is sent with a UTF-8 JSON media
            // type.
            val json = Gson().toJson(userChapterRequest)

            val requestBody: RequestBody =
                json.toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
            HttpRequestManger.apiService.createUserChapter(requestBody)
        }, {
            // The loading state is dismissed only in this branch of the callback.
            if (HTTP_SUCCESS == it.status) {
                userChapterResponse.value = it
                dismissLoading()
            } else {
                showError(it.msg)
            }
        }, {
            showError("导入文本内容失败！")
        },
            true)
    }


    /**
     * 导入文本内容
     */
    fun createUserChapter(title: String,detail:List<String>,language:Int,dir_id:Int) {
        request({
            val userChapterRequest = UserChapterRequest()
            userChapterRequest.title = title
            userChapterRequest.details = detail
            userChapterRequest.language = language
            // A dir_id of -1 means no directory, so the field is left at UserChapterRequest's
            // default before serialization.
            if(dir_id != -1){
                userChapterRequest.dir_id = dir_id
            }
            val json = Gson().toJson(userChapterRequest)

            val requestBody: RequestBody =
                json.toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
            HttpRequestManger.apiService.createUserChapter(requestBody)
        }, {
            if (HTTP_SUCCESS == it.status) {
                userChapterResponse.value = it
                dismissLoading()
            } else {
                showError(it.msg)
            }
        }, {
            showError("导入文本内容失败！")
        },
            true)
    }
}
