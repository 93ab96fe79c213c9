/*
 * Packs seven integer fields of a recite record into a JSON object and posts it through the shared
 * API service, returning the server's BaseResponse. It suspends, so it must be called from a
 * coroutine, and network or parsing errors propagate to the caller.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import com.google.gson.JsonObject
import com.cymezo.scooterrecite.model.bean.BaseResponse
import com.cymezo.scooterrecite.network.HttpRequestManger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun addReciteRecordRequest(
    isSys: Int,
    chapterId: Int,
    duration: Int,
    language: Int,
    rightAmount: Int,
    wrongAmount: Int,
    reciteType: Int
): BaseResponse {
    // Values are sent unchanged, with no range or sign checks on any field.
    val jsonBody = JsonObject().apply {
        addProperty("is_sys", isSys)
        addProperty("chapter_id", chapterId)
        addProperty("duration", duration)
        addProperty("language", language)
        addProperty("right_amount", rightAmount)
        addProperty("wrong_amount", wrongAmount)
        addProperty("recite_type", reciteType)
    }.toString()
    // The media type literal is valid, so it parses to a non-null UTF-8 JSON type.
    val body = jsonBody.toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
    return HttpRequestManger.getApiService().addReciteRecord(body)
}
