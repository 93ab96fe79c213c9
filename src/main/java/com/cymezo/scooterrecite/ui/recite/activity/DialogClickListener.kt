/*
 * Dialog listener tied to one mode index. The left button does nothing; the right button applies
 * that mode through ModeTabSelectListener.handleSelect.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog

class DialogClickListener(
    private val index: Int,
    private val activity: FastRememberActivity
) : CustomDialog.CustomDialogListener {

    override fun onLeftBtnClick() {}

    override fun onRightBtnClick() {
        ModeTabSelectListener.handleSelect(index, activity)
    }
}
