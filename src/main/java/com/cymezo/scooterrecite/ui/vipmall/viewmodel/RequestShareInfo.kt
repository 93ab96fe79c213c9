/*
 * Asks the server to create share info of the given share type, posting a one-field JSON body
 * built by string templating.
 */
package com.cymezo.scooterrecite.ui.vipmall.viewmodel

import android.util.Log
import com.cymezo.scooterrecite.model.bean.CreateShareResponse
import com.cymezo.scooterrecite.network.HttpRequestManger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun VipMallViewModel.requestShareInfo(shareType: String): CreateShareResponse {
    val myJsonStr = "{\"share_type\":\"${shareType}\"}"
    val requestBody = myJsonStr.toRequestBody("application/json".toMediaType())
    // Logs the RequestBody object, not its JSON text.
    Log.d("TAG", "createShareInfo=============: ${requestBody}")
    return HttpRequestManger.apiService.createShare(requestBody)
}
