/*
 * Handles a connection close by resetting activity state and pausing recording; only code 1002
 * also shows the no-recite-permission prompt.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import kotlinx.coroutines.CoroutineScope

class WebSocketCloseCoroutine(
    private val activity: ReciteMainActivity,
    private val code: Int
) {
    operator fun invoke(coroutineScope: CoroutineScope) {
        activity.resetState()
        pauseRecordFor(activity)
        when (code) {
            1002 -> {
                showNoRecitePermissionFor(activity)
            }
        }
    }
}
