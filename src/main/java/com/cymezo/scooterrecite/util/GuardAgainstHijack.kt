package com.cymezo.scooterrecite.util

import android.app.Activity
import com.blankj.utilcode.util.AppUtils
import com.cymezo.scooterrecite.R

/**
 * 防止劫持: called from onStop of the home and sign-in screens. When the app itself has left the
 * foreground (not just this screen, for another of the app's own), a toast says so, so a look-alike
 * screen another app puts on top can't pass for this one.
 */
fun guardAgainstHijack(activity: Activity) {
    // Only the app as a whole leaving the foreground counts, so moving between the app's own
    // screens shows no toast.
    if (!AppUtils.isAppForeground()) {
        toast(activity.getString(R.string.app_name) + "已进入后台运行")
    }
}
