package com.cymezo.scooterrecite.ui.recite.activity

import com.blankj.utilcode.util.ToastUtils
import g.b.q.h
import kotlin.jvm.internal.Ref

/**
 * Throws on a null handshake; on any status but 101 counts one more attempt and retries while
 * fewer than five.
 */
fun onOpenCheck(it: h?, activity: ReciteMainActivity, connectTimes: Ref.IntRef) {
    // 101: the server accepted the protocol switch
    if (it!!.c() == 101.toShort()) {
        activity.clearRecite()
        ReciteMainActivity.showStartReciteFor(activity)
    } else {
        // retry the connection up to 5 times before giving up
        connectTimes.element++
        if (connectTimes.element < 5) {
            ReciteMainActivity.startConnectFor(activity)
        } else {
            ToastUtils.W("")
        }
    }
}
