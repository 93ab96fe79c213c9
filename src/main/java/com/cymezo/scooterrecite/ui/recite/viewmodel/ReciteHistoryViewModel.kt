/*
 * Loads the user's recite history and sends delete and review-reversal requests to the backend,
 * publishing results through LiveData. getAllRecordList fills recordList. reverseRecord changes
 * one entry of that loaded list in place, so it depends on the list being loaded first and on the
 * position matching it. delete only publishes the response to deleteResponse and leaves recordList
 * unchanged. Both write calls send JSON bodies keyed by is_sys, chapter_id and language.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.model.bean.BaseResponse
import com.cymezo.scooterrecite.model.bean.RecordStatisticsBean
import com.cymezo.scooterrecite.network.HTTP_SUCCESS
import com.cymezo.scooterrecite.network.HttpRequestManger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class ReciteHistoryViewModel : BaseViewModel() {

    /**
     * Filled by getAllRecordList; reverseRecord changes its items in place and republishes it.
     */
    val recordList: MutableLiveData<List<RecordStatisticsBean>> = MutableLiveData()
    val deleteResponse: MutableLiveData<BaseResponse> = MutableLiveData()

    fun delete(isSys: Int, chapterId: Int, language: Int) {
        request({
            val jsonObject = JsonObject()
            jsonObject.addProperty("is_sys", isSys)
            jsonObject.addProperty("chapter_id", chapterId)
            jsonObject.addProperty("language", language)
            // Compact JSON, e.g. delete(1, 5, 0) sends {"is_sys":1,"chapter_id":5,"language":0}.
            val jsonString = jsonObject.toString()
            val requestBodyJson =
                jsonString.toRequestBody("application/json;charset=utf-8".toMediaType())
            HttpRequestManger.apiService.deleteReciteHistory(requestBodyJson)
        }, {
            // A response that is not a success shows nothing and leaves deleteResponse unchanged.
            if (it.isSuccess) {
                showToast(it.msg)
                deleteResponse.value = it
            }
        }, {
            showToast("删除背诵记录异常，请稍后重试！")
        }, true)
    }

    /**
     * 获取所有背诵记录接口
     */
    fun getAllRecordList() {
        request({
            HttpRequestManger.apiService.getAllRecordList()
        }, {
            // Success is checked against HTTP_SUCCESS here, and the returned data replaces the
            // whole list.
            if (HTTP_SUCCESS == it.status) {
                recordList.value = it.data
            } else {
                // Shows the server's message first, then the fixed failure text.
                showToast(it.msg)
                showToast("获取背诵记录失败！")
            }
        }, {
            showToast("获取背诵记录失败！")
        }, false)
    }

    fun reverseRecord(isSys: Int, chapterId: Int, language: Int, position: Int) {
        request({
            val jsonObject = JsonObject()
            jsonObject.addProperty("is_sys", isSys)
            jsonObject.addProperty("chapter_id", chapterId)
            jsonObject.addProperty("language", language)
            jsonObject.addProperty("action", "reverse_review")
            val jsonString = jsonObject.toString()
            val requestBodyJson =
                jsonString.toRequestBody("application/json;charset=utf-8".toMediaType())
            HttpRequestManger.apiService.reverseRecord(requestBodyJson)
        }, {
            if (it.isSuccess) {
                val newRecordList = recordList.value
                // position must index into the currently loaded list, or get throws.
                val changeRecordBean = newRecordList?.get(position)
                // Toggles the flag on the bean held in the list, e.g. need_review true becomes
                // false.
                changeRecordBean?.need_review = !changeRecordBean?.need_review!!
                // Reposts the same list instance so observers redraw with the toggled entry.
                recordList.postValue(recordList.value)
            }
        }, {
            showToast("操作异常！" + it.message)
        }, true)
    }
}
