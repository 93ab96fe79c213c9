/*
 * Loads and saves one user chapter through the HTTP API for an edit screen. getUserChapter fetches
 * a chapter by id and publishes it through userChapter. UpdateUserChapter serializes a new title
 * and detail list to JSON, sends it, and on success returns the user to the main activity. Both
 * calls go through BaseViewModel's launch with a loading dialog, and show the server message when
 * the status is not HTTP_SUCCESS.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.launch
import com.cymezo.baselib.ext.showError
import com.cymezo.scooterrecite.model.bean.ClassTextBean
import com.cymezo.scooterrecite.model.bean.UserChapterRequest
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.ui.home.activity.MainActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class EditClassViewmodel:BaseViewModel(){
    /**
     * Holds the last chapter loaded by getUserChapter; it is only set when the response status
     * equals HTTP_SUCCESS.
     */
    var userChapter = MutableLiveData<ClassTextBean>()

    //修改文章
    fun UpdateUserChapter(id: Int, title: String, detail: List<String>) {
        launch(
            block = {
                val userChapterRequest = UserChapterRequest()
                userChapterRequest.title = title
                userChapterRequest.details = detail
                val json = Gson().toJson(userChapterRequest)
                val requestBody =
                    json.toRequestBody("application/json;charset=utf-8".toMediaType())
                HttpRequestManger.apiService.updateUserChapter(id, requestBody)
            },
            success = {
                if (HTTP_SUCCESS == it.status) {
                    showToast("更新成功")
                    dismissLoading()
                    // Passing false closes every activity above MainActivity but keeps
                    // MainActivity itself open.
                    ActivityUtils.finishToActivity(MainActivity::class.java,false)
                } else {
                    showToast(it.msg)
                }
            },
            error = { e ->
                showToast("更新文本内容失败！")
            },
            isShowDialog = true
        )
    }

    fun getUserChapter(id: Int) {
        launch(
            block = {
                HttpRequestManger.apiService.getUserChapter(id)
            },
            success = {
                if (HTTP_SUCCESS == it.status) {
                    userChapter.value = it.data
                    dismissLoading()
                } else {
                    // On a failure status, userChapter keeps its previous value.
                    showError(it.msg)
                }
            },
            error = { e ->
                showError("获取文章内容失败！")
            },
            isShowDialog = true
        )
    }
}
