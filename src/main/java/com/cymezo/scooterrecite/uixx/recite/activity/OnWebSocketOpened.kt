package com.cymezo.scooterrecite.uixx.recite.activity

import com.blankj.utilcode.util.ToastUtils
import g.b.q.h
import kotlin.jvm.internal.Ref

/**
 * Handles the open handshake: status 101 proceeds to reciting, otherwise reconnects up to five attempts.
 */
fun onWebSocketOpened(
    activity: XiaoxueReciteEnglishMainActivityV2,
    response: h?,
    retryCounter: Ref.IntRef
) {
    // c() is compared as a Short, so the 101 literal is converted to match.
    if (response?.c()?.equals(101.toShort())!!) {
        activity.dismissLoading()
        activity.showReciteStateAction()
    } else {
        // The shared Ref keeps the count across callbacks: failures one to four reconnect, and the
        // fifth stops.
        retryCounter.element++
        if (retryCounter.element < 5) {
            activity.startConnectAction()
        } else {
            ToastUtils.W("")
        }
    }
}
