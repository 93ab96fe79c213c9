/*
 * Handles the stop-recite dialog: the left button stops reciting and then calls sendEndFor, while
 * the right button does nothing.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog

class StopReciteDialogListener(val activity: ReciteMainActivity) : CustomDialog.CustomDialogListener {
    override fun onLeftBtnClick() {
        activity.stopRecite()
        sendEndFor(activity)
    }

    override fun onRightBtnClick() {
    }
}
