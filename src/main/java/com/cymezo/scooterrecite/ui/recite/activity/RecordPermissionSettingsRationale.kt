/*
 * Supplies the settings prompt for a denied record permission: a message asking to enable
 * recording in permission settings, plus go-to-settings and cancel labels.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import e.g.a.e.c
import e.g.a.f.d_2

object RecordPermissionSettingsRationale : c {
    override fun a(scope: d_2, deniedList: MutableList<String>) {
        scope.c(deniedList,
            "需要使用录音权限用来使用我们的产品，请在权限设置勾选页面,勾选录音",
            "去设置", "取消")
    }

}
