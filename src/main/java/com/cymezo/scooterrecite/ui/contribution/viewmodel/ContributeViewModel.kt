/*
 * Loads chapter tags and submits a contribution through HttpRequestManger.apiService, each wrapped
 * in the base request helper. The helper takes a request block, a result callback and an error
 * callback. A result whose status equals HTTP_SUCCESS is stored in the matching LiveData for the
 * screen to observe. Any other status shows the server's msg as a toast, and the error callback
 * shows a fixed toast. The two calls are independent and need no order.
 */
package com.cymezo.scooterrecite.ui.contribution.viewmodel

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.model.bean.BaseResponse
import com.cymezo.scooterrecite.model.bean.ChapterTagsResponse
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class ContributeViewModel: BaseViewModel() {

    /**
     * Receives the tag list only on a successful status, so observers never get an error response
     * here.
     */
    val chapterTagsResponse = MutableLiveData<ChapterTagsResponse>()

    /**
     *  获取章节标签
     */
    fun getChapterTags() {
        request({
            HttpRequestManger.apiService.getChapterTags()
        }, {
            if (HTTP_SUCCESS == it.status) {
                chapterTagsResponse.value = it
            } else {
                showToast(it.msg)
            }
        }, {
            showToast("获取异常，请稍后再试")
        })
    }

    val commitContributeResponse = MutableLiveData<BaseResponse>()

    fun commitContribute(content_type: Int, language: Int, tag: Int, title: String, dynasty: String, author: String,
                         content: String) {

        request({
            // Each parameter becomes a JSON field with the same name, and numbers stay numeric.
            // For example, tag 3 and title "A" are serialised as "tag":3 and "title":"A".
            val json = JsonObject()
            json.addProperty("content_type", content_type)
            json.addProperty("language", language)
            json.addProperty("tag", tag)
            json.addProperty("title", title)
            json.addProperty("dynasty", dynasty)
            json.addProperty("author", author)
            json.addProperty("content", content)

            // The serialised object is sent as the raw request body with a JSON UTF-8 media type,
            // not as form fields.
            val body = json.toString().toRequestBody("application/json;charset=utf-8".toMediaType())

            HttpRequestManger.apiService.commitContribute(body)
        }, {
            if (HTTP_SUCCESS == it.status) {
                commitContributeResponse.value = it
            } else {
                showToast(it.msg)
            }
        }, {
            showToast("投稿异常，请稍后再试")
        })
    }
}
