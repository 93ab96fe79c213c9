package com.cymezo.scooterrecite.model.bean

/**
 * data is the signed order string handed to the Alipay SDK.
 */
data class AliPayBean(val data: String = "") : BaseResponse()
