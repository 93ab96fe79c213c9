/*
 * On a connection error, this hides loading, pauses recording and then shows a failure toast.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import com.cymezo.scooterrecite.util.toast

/**处理 WebSocketError 事件 */
internal suspend fun handleWebSocketError(activity: XiaoxueReciteMainActivityV2) {
    activity.dismissLoading()
    activity.pauseRecord()
    toast("链接服务器异常，请稍后再试")
}
