/*
 * Checks recite permission for the activity's current id, isSys and type; when granted it stores
 * the chosen show type, configures the view model for it and starts spell mode, otherwise it shows
 * the no-permission notice.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.recite.dialog.ChooseShowTypeDialog
import com.cymezo.scooterrecite.util.CacheUtil

suspend fun onSpellSelected(activity: ReciteEnglishMainActivity, showType: Int) {
    activity.viewModel.getRecitePermission(
        activity.id,
        activity.isSys,
        activity.type
    ).apply {
        if (has_permission) {
            activity.showType = showType
            if (activity.showType == ChooseShowTypeDialog.TYPE_CUSTOM) {
                CacheUtil.getCustomTaokongInfo(activity.id
                    , activity.isSys
                    , activity.type)?.let {
                    // A missing or empty cache entry skips the custom setup, yet spell mode still
                    // starts.
                    if (it.isNotEmpty()) {
                        activity.viewModel.setCustomTaokong(it)
                    }
                }
            } else {
                activity.viewModel.setShowType(
                    activity.viewModel.mClassTextList,
                    showType
                )
            }
            activity.startSpellMode()
        } else {
            activity.showNoRecitePermission()
        }
    }
}
