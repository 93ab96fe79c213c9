/*
 * Fetches one English class's details by id through the shared API service, suspending until the
 * response arrives.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import com.cymezo.scooterrecite.model.bean.EnglishClassDetailResponse
import com.cymezo.scooterrecite.network.HttpRequestManger

suspend fun getEnglishClassRequest(classId: Int): EnglishClassDetailResponse {
    return HttpRequestManger.apiService.getEnglishClass(classId)
}
