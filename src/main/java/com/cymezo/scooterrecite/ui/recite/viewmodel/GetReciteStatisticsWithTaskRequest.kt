/*
 * Sends the same statistics query to getReciteResult as the chapter-only version, but scoped to a
 * task, whose id goes out as a JSON string rather than a number.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import com.google.gson.JsonObject
import com.cymezo.scooterrecite.model.bean.ReciteStatisticsResponse
import com.cymezo.scooterrecite.network.HttpRequestManger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun getReciteStatisticsWithTaskRequest(isSys: Int,chapterId:Int,taskId: String): ReciteStatisticsResponse {
    val jsonBody = JsonObject().apply {
        addProperty("is_sys", isSys)
        addProperty("chapter_id", chapterId)
        addProperty("task_id", taskId)
        // Unlike the chapter-only query, no language field is sent here.
        addProperty("details", false)
        addProperty("error_details", true)
    }.toString()
    val body = jsonBody.toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
    return HttpRequestManger.getApiService().getReciteResult(body)
}
