/*
 * The loading indicator is cleared on any close, and code 1002 also shows the no-permission
 * prompt.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

/**处理 WebSocketClose 事件 */
internal suspend fun handleWebSocketClose(activity: XiaoxueReciteMainActivityV2, code: Int) {
    activity.dismissLoading()
    if (code == 1002) {
        activity.showNoRecitePermission()
    }
}
