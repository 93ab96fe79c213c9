/*
 * Asks the Chinese recite view model whether the current chapter may be recited. If it may, this
 * either requests recite data or starts the text audio for data that is already loaded; if not, it
 * shows the locked-audio popup. Because getRecitePermission suspends, invoke must run inside a
 * coroutine.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.model.bean.RecitePermissionResponse
import com.cymezo.scooterrecite.ui.home.dialog.AudioLockedialog
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.CoroutineScope

class PermissionCheckCoroutine(private val activity: ReciteMainActivity) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val permission: RecitePermissionResponse = activity.getReciteChineseViewModel()
            .getRecitePermission(getChapterId(activity), getIsSys(activity), getBookType(activity))
        if (permission.has_permission) {
            // A null record value means no recite data has been loaded yet, so this requests it
            // instead of playing.
            if (activity.getReciteCommonViewModel().getRecordLiveData().value == null) {
                // When isSys is 1, the system request is used, keyed by book type and chapter id.
                if (getIsSys(activity) == 1) {
                    activity.getReciteCommonViewModel().requestSysRecite(
                        getBookType(activity),
                        getChapterId(activity)
                    )
                } else {
                    // Passes a fifth of paragraphMaxLength; for example, 100 gives 20.
                    activity.getReciteCommonViewModel().requestRecite(
                        getChapterId(activity).toString(),
                        activity.getReciteChineseViewModel().paragraphMaxLength / 5
                    )
                }
            } else {
                startPlayTextAudioFor(activity)
            }
        } else {
            XPopup.Builder(activity)
                .asCustom(AudioLockedialog(activity))
                .show()
        }
    }
}
