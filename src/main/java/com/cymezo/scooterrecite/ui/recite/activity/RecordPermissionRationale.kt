/*
 * Supplies the text for the record-permission prompt: the denied permissions, a line saying
 * recording is needed, and agree and disagree labels.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import e.g.a.e.a_2
import e.g.a.f.c

object RecordPermissionRationale : a_2 {
    override fun a(scope: c, deniedList: MutableList<String>) {
        scope.c(deniedList,
            "需要使用录音权限用来使用我们的产品",
            "同意",
            "不同意")
    }
}
