/*
 * Hides loading, stops recording, then toasts that the server connection failed and to retry
 * later.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.util.toast

suspend fun onErrorTask(activity: ReciteEnglishMainActivity) {
    activity.dismissLoading()
    activity.stopRecord()
    toast("链接服务器异常，请稍后再试")
}
