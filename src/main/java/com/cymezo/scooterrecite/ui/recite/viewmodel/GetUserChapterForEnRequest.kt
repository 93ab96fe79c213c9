/*
 * Fetches one chapter's English detail through the shared API service as a suspend call.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import com.cymezo.scooterrecite.model.bean.EnglishClassDetailResponse
import com.cymezo.scooterrecite.network.HttpRequestManger

suspend fun getUserChapterForEnRequest(chapterId: Int): EnglishClassDetailResponse =
    HttpRequestManger.apiService.getUserChapterForEn(chapterId)
