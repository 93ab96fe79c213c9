/*
 * Passes the requested permissions with the record-audio rationale and the "agree"/"disagree"
 * labels to scope.c.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import e.g.a.e.a_2
import e.g.a.f.c

object RecordAudioPermissionRationale : a_2 {
    override fun a(scope: c, permissions: List<String>) {
        scope.c(
            permissions,
            "需要使用录音权限用来使用我们的产品",
            "同意",
            "不同意"
        )
    }
}
