/*
 * Passes the permissions with a prompt to enable recording in settings and the "go to
 * settings"/"cancel" labels to scope.c.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import e.g.a.e.c
import e.g.a.f.d_2

object RecordAudioSettingsRationale : c {
    override fun a(scope: d_2, permissions: List<String>) {
        scope.c(
            permissions,
            "需要使用录音权限用来使用我们的产品，请在权限设置勾选页面,勾选录音",
            "去设置",
            "取消"
        )
    }
}
