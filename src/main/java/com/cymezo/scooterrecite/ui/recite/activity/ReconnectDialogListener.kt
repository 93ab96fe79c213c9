/*
 * Handles the reconnect dialog: the left button is ignored, and the right button closes the
 * current connection before starting a new recite.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog

class ReconnectDialogListener(private val activity: ReciteMainActivity) :
    CustomDialog.CustomDialogListener {
    override fun onLeftBtnClick() {

    }

    override fun onRightBtnClick() {
        closeConnectFor(activity)
        startReciteFor(activity)
    }
}
