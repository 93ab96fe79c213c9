package com.cymezo.scooterrecite.uixx.recite.activity

/**
 * Stops recording when the WebSocket closes; close code 1002 triggers the no-permission handling.
 */
fun onWebSocketClosed(activity: XiaoxueReciteEnglishMainActivityV2, closeCode: Int) {
    activity.dismissLoading()
    activity.stopRecordAction()
    // Loading and recording stop for every close code; only 1002 adds further handling.
    if (closeCode == 1002) {
        activity.showNoPermissionAction()
    }
}
