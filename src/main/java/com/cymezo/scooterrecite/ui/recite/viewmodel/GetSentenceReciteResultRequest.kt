/*
 * Fetches sentence recite error records for a chapter, area and language, passing the four
 * arguments through unchanged.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import com.cymezo.scooterrecite.model.bean.SentenceErrorListResponse
import com.cymezo.scooterrecite.network.HttpRequestManger

suspend fun getSentenceReciteResultRequest(isSys:Int, chapterId: Int,
                                           area : Int, language: Int): SentenceErrorListResponse {
    // The fifth argument is always 2.
    return HttpRequestManger.getApiService().getSentenceRecordDetail(isSys, chapterId, area, language, 2)
}
