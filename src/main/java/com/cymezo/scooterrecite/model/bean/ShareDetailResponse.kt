package com.cymezo.scooterrecite.model.bean

/**
 * data falls back to an empty ShareDetail, so its fields read without a null check.
 */
data class ShareDetailResponse(val data: ShareDetail = ShareDetail()) : BaseResponse() {

    /**
     * hour_or_minute tells whether round_length is in minutes ("minute") or hours.
     */
    data class ShareDetail(
        val round_length: Int = 0,
        val chapter_nums: Int = 0,
        val hour_or_minute: String? = null,
        val vip_records: List<VipRecord>? = null
    )

    data class VipRecord(
        val title: String? = null,
        val create_time: Double = 0.0
    )
}
