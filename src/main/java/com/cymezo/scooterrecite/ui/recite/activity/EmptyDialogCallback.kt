/*
 * Dialog callback whose confirm and cancel handlers both do nothing.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog

class EmptyDialogCallback : CustomDialog.CustomDialogCallback {
    override fun onConfirm() {}
    override fun onCancel() {}
}
