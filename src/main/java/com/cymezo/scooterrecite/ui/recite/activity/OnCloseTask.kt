/*
 * Hides loading, then stops recording; only close code 1002 also shows the no-recite-permission
 * prompt.
 */
package com.cymezo.scooterrecite.ui.recite.activity

suspend fun onCloseTask(activity: ReciteEnglishMainActivity, code: Int) {
    activity.dismissLoading()
    activity.stopRecord()
    if (code == 1002) {
        activity.showNoRecitePermission()
    }
}
