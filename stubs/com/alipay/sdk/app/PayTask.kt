// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android): a payment service, which must
// not be reached from here. Written from the app's callers; every payment ends unpaid.
package com.alipay.sdk.app

import android.app.Activity

/**
 * Billing stand-in: no payment is ever made. [payV2] answers the way the Alipay flow answers when the
 * user backs out of paying: resultStatus "6001" (cancelled by the user), never "9000" (paid).
 */
class PayTask(private val activity: Activity) {

    /**
     * @param orderInfo the signed order string the server produced (not sent anywhere)
     * @param isShowPayLoading whether the real SDK would show its own loading view (ignored here)
     * @return the result map with the keys the Alipay flow reports: resultStatus, result, memo
     */
    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> =
        mapOf(
            "resultStatus" to RESULT_CANCELLED,
            "result" to "",
            "memo" to "用户取消",
        )

    private companion object {
        /** The status Alipay reports when the user cancels the payment. */
        const val RESULT_CANCELLED = "6001"
    }
}
