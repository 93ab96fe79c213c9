package com.cymezo.scooterrecite.uixx.recite.activity

import com.cymezo.scooterrecite.util.toast

/**处理 WebSocketError 事件 */
private suspend fun handleWebSocketError(activity: XiaoxueReciteMainActivityV2) {
    activity.hideLoading()
    // Any error hides loading and pauses recording before notifying.
    pauseRecordFromDialog(activity)
    toast("链接服务器异常，请稍后再试")
}
