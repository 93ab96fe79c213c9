/*
 * Acts on the handshake result: HTTP 101 (switching protocols) counts as connected and shows the
 * start-recite view. Any other status bumps the caller's shared attempt counter and reconnects.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import com.blankj.utilcode.util.ToastUtils
import org.java_websocket.handshake.ServerHandshake
import kotlin.jvm.internal.Ref

/**处理 WebSocketOpen 事件 */
internal suspend fun handleWebSocketOpen(status: ServerHandshake?, activity: XiaoxueReciteMainActivityV2, attempts: Ref.IntRef) {
    // status must not be null.
    val connected: Boolean = status!!.httpStatus.toInt() == 101
    if (connected) {
        activity.dismissLoading()
        activity.showStartRecite()
    } else {
        attempts.element=attempts.element + 1
        // If the counter starts at 0, failures 1 through 4 retry, and the fifth failure reaches 5
        // and stops.
        if (attempts.element < 5) {
            // 背诵客户端重试次数，5 次后停止
            activity.startConnect()
        } else {
            ToastUtils.showShort("")
        }
    }
}
