/*
 * Reacts to the handshake: status 101 hides loading and shows the start prompt, while any other
 * status bumps the shared retry counter.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.blankj.utilcode.util.ToastUtils
import org.java_websocket.handshake.ServerHandshake
import kotlin.jvm.internal.Ref

suspend fun onOpenTask(result: ServerHandshake?, activity: ReciteEnglishMainActivity, retry: Ref.IntRef) {
    val websocketstatus = result?.httpStatus
    // 101: 握手成功（切换协议）
    val isHandshakeAccepted = websocketstatus?.equals(101.toShort())!!
    if (isHandshakeAccepted) {
        activity.dismissLoading()
        activity.showStartRecite()
    } else {
        // Incremented before the check, so starting from 0, failures one to four reconnect and the
        // fifth stops with a toast.
        retry.element++
        if (retry.element < 5) {
            activity.startConnect()
        } else
            ToastUtils.showShort("")
    }
}
