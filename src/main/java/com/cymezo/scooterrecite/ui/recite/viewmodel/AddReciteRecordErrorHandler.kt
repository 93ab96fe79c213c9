/*
 * Shows one fixed toast for any thrown error and ignores the throwable's details.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import com.cymezo.scooterrecite.util.toast

object AddReciteRecordErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        toast("保存记录失败")
    }
}
