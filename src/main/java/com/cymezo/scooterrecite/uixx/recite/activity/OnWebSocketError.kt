package com.cymezo.scooterrecite.uixx.recite.activity

import com.cymezo.scooterrecite.util.toast

/**
 * Cleans up recording and surfaces a toast when the WebSocket reports an error.
 */
fun onWebSocketError(activity: XiaoxueReciteEnglishMainActivityV2) {
    // The same cleanup as on close runs, then a toast follows for every error.
    activity.dismissLoading()
    activity.stopRecordAction()
    "链接服务器异常，请稍后再试".toast()
}
