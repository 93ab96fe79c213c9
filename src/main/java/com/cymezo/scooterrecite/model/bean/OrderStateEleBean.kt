package com.cymezo.scooterrecite.model.bean

/**
 * order_info is null when omitted; any status other than 1 means the order is unpaid.
 */
data class OrderStateEleBean(val order_info: OrderInfo? = null) : BaseResponse() {

    /**
     * status 1 means the order has been paid.
     */
    data class OrderInfo(val status: Int = 0)
}
