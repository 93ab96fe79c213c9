/*
 * Asks the view model whether the current chapter may be recited. If it may, the chosen show type
 * is applied and spelling opens; otherwise the no-permission notice is shown. Being a suspend
 * function, it must run in a coroutine, and nothing changes until the permission reply arrives.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteChineseViewModel
import com.cymezo.scooterrecite.util.CacheUtil

suspend fun checkSpellPermission(activity: ReciteMainActivity, showType: Int) {
    val model = activity.chooseShowTypeDialog() as ReciteChineseViewModel
    val chapterId = ReciteMainActivity.getChapterId(activity)
    val isSys = ReciteMainActivity.getIsSys(activity)
    val bookType = ReciteMainActivity.getBookType(activity)
    // Chapter, system flag and book type are read once for the request; the custom-list lookup
    // reads them again from the activity.
    val response = model.getRecitePermission(
        chapterId,
        isSys,
        bookType
    )
    if (response.has_permission) {
        ReciteMainActivity.setShowType(activity, showType)
        // show type 5 uses the cached custom list of this chapter
        if (ReciteMainActivity.getShowType(activity) == 5) {
            val customList = CacheUtil.getCustomTaokongInfo(
                ReciteMainActivity.getChapterId(activity),
                ReciteMainActivity.getIsSys(activity),
                ReciteMainActivity.getBookType(activity)
            )
            // A missing or empty cached list leaves the previous custom setting in place, yet
            // spelling still opens.
            if (customList != null && customList.isNotEmpty()) {
                (activity.chooseShowTypeDialog() as ReciteChineseViewModel).setCustomTaokong(customList)
            }
        } else {
            (activity.chooseShowTypeDialog() as ReciteChineseViewModel).setShowType(
                (activity.chooseShowTypeDialog() as ReciteChineseViewModel).getMClassTextList(),
                showType
            )
        }
        activity.goSpell()
    } else {
        ReciteMainActivity.showNoRecitePermissionFor(activity)
    }
}
