/*
 * Toasts a fixed failure message only when isSuccess() is false; a successful response triggers
 * nothing.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import com.cymezo.scooterrecite.model.bean.BaseResponse
import com.cymezo.scooterrecite.util.toast

object AddReciteRecordSuccessHandler : (BaseResponse) -> Unit {
    override fun invoke(response: BaseResponse) {
        if (!response.isSuccess()) {
            toast("保存记录失败")
        }
    }
}
