/*
 * Confirmation-dialog listener for the recite activity: the left button calls sendEnd, and the
 * right button does nothing.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog

internal class ReciteDialogListener(
    private val activity: ReciteEnglishMainActivity
) : CustomDialog.CustomDialogListener {
    override fun onLeftBtnClick() {
        activity.sendEnd()
    }

    override fun onRightBtnClick() {
    }
}
