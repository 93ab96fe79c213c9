/*
 * Response carrying the PayParams used to build a WeChat payment request; pay_params may be null.
 */
package com.cymezo.scooterrecite.model.bean

data class WechatPayResponse(val pay_params: PayParams? = null) : BaseResponse() {

    /**
     * Values copied into the WeChat PayReq.
     */
    data class PayParams(
        val noncestr: String? = null,
        val partnerid: String? = null,
        val prepayid: String? = null,
        val timestamp: String? = null,
        val sign: String? = null
    )
}
