/*
 * Pays an order string through the Alipay SDK, which blocks, and returns its result map through
 * result.
 */
package com.cymezo.scooterrecite.ui.vipmall.viewmodel

import android.app.Activity
import com.alipay.sdk.app.PayTask
import kotlin.jvm.internal.Ref

fun requestPayWithAliPay(
    activity: Activity,
    result: Ref.ObjectRef<Map<String, String>>,
    orderInfo: String
) {
    val alipay = PayTask(activity)
    result.element = alipay.payV2(orderInfo, true)
}
