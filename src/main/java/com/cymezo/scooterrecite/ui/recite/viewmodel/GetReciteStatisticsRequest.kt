/*
 * Posts a JSON query for one chapter's recite statistics to getReciteResult and returns the parsed
 * ReciteStatisticsResponse, suspending until the server answers.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import com.google.gson.JsonObject
import com.cymezo.scooterrecite.model.bean.ReciteStatisticsResponse
import com.cymezo.scooterrecite.network.HttpRequestManger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun getReciteStatisticsRequest(isSys: Int, chapterId: Int): ReciteStatisticsResponse {
    val jsonBody = JsonObject().apply {
        addProperty("is_sys", isSys)
        addProperty("chapter_id", chapterId)
        // Full details are switched off and only error details are requested.
        addProperty("details", false)
        addProperty("error_details", true)
        // Language is always sent as 2, whatever the caller's context.
        addProperty("language", 2)
    }.toString()
    val body = jsonBody.toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
    return HttpRequestManger.getApiService().getReciteResult(body)
}
