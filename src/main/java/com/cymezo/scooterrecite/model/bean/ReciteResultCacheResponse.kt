/*
 * Reply carrying a saved recitation as a ReciteCache, or null.
 */
package com.cymezo.scooterrecite.model.bean

data class ReciteResultCacheResponse(val data: ReciteCache? = null) : BaseResponse()
