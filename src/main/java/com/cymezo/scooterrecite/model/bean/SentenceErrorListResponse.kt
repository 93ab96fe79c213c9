/*
 * Response with a nullable list of SentenceErrorBean attempts.
 */
package com.cymezo.scooterrecite.model.bean

data class SentenceErrorListResponse(val data: List<SentenceErrorBean>? = null) : BaseResponse()
