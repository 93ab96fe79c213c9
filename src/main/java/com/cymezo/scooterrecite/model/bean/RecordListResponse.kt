/*
 * Response listing RecordStatisticsBean entries, one per chapter, empty by default.
 */
package com.cymezo.scooterrecite.model.bean

data class RecordListResponse(val data: List<RecordStatisticsBean> = emptyList()) : BaseResponse()
