package com.cymezo.scooterrecite.model.bean

/**
 * data defaults to a ShareInfo with id 0 and empty strings when the reply omits it.
 */
data class CreateShareResponse(val data: ShareInfo = ShareInfo()) : BaseResponse() {

    /**
     * Values put into the mini program share path.
     */
    data class ShareInfo(
        val id: Int = 0,
        val key: String = "",
        val share_type: String = ""
    )
}
