package com.cymezo.scooterrecite.model.bean

/**
 * Result of redeeming an exchange code; passed to ExChangeResultActivity as a Serializable extra.
 */
data class CdKeyResponse(val reward: String? = null) : BaseResponse()
