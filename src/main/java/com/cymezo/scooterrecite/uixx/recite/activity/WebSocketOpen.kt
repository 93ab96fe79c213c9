package com.cymezo.scooterrecite.uixx.recite.activity

import com.blankj.utilcode.util.ToastUtils
import g.b.q.h
import kotlin.jvm.internal.Ref

/**处理 WebSocketOpen 事件 */
private suspend fun handleWebSocketOpen(status: h?, activity: XiaoxueReciteMainActivityV2, attempts: Ref.IntRef) {
    // A null status throws; only 101 counts as connected.
    val connected: Boolean = status!!.c().toInt() == 101
    if (connected) {
        activity.hideLoading()
        showStartReciteFromCallback(activity)
    } else {
        attempts.element=attempts.element + 1
        // Counted before comparing: from 0, failures 1 to 4 reconnect and the fifth stops.
        if (attempts.element < 5) {
            // 背诵客户端重试次数，5 次后停止
            startConnectFromCallback(activity)
        } else {
            ToastUtils.W("")
        }
    }
}
