/*
 * Dialog callback whose confirm and cancel handlers both do nothing.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog

// 空实现的对话框回调
class ReciteDialogCallback : CustomDialog.CustomDialogCallback {
    override fun onConfirm() {

    }

    override fun onCancel() {

    }

}
