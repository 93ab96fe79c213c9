package com.cymezo.scooterrecite.ui.recite.activity

import com.blankj.utilcode.util.ToastUtils
import g.b.q.h
import kotlin.jvm.internal.Ref

suspend fun onOpenTask(result: h?, activity: ReciteEnglishMainActivity, retry: Ref.IntRef) {
    val websocketstatus = result?.c()
    // 101: 握手成功（切换协议）
    val isHandshakeAccepted = websocketstatus?.equals(101.toShort())!!
    if (isHandshakeAccepted) {
        activity.hideLoading()
        activity.reconnectWebSocket()
    } else {
        // The counter is shared across calls, so the fifth failure stops retrying.
        retry.element++
        if (retry.element < 5) {
            activity.retryWebSocket()
        } else
            ToastUtils.W("")
    }
}
