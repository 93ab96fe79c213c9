/*
 * Handles a connection error by resetting activity state and pausing recording, then showing a
 * two-button dialog. Its right button goes through ReconnectDialogListener, which closes the
 * connection and restarts reciting.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.CoroutineScope

class WebSocketErrorCoroutine(private val activity: ReciteMainActivity) {
    operator fun invoke(coroutineScope: CoroutineScope) {
        activity.resetState()
        pauseRecordFor(activity)
        XPopup.Builder(activity)
            .asCustom(
                CustomDialog(
                    activity,
                    "连接服务器异常，请稍后再试！",
                    null,
                    "取消", "重试"
                ).apply {
                    // ReconnectDialogListener ignores the left button, so that choice just closes
                    // the dialog.
                    setClickListener(ReconnectDialogListener(activity))
                }
            ).show()
    }
}
