/*
 * Checks whether the current text (id, isSys, type) allows audio. If it does not, the locked-audio
 * popup is shown. If it does, audio already loaded is played; otherwise it is requested by type
 * and id when isSys is 1, or as an imported text with a length taken from the longest paragraph.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.home.dialog.AudioLockedialog
import com.lxj.xpopup.XPopup

internal class AudioPermissionCheck(
    private val activity: ReciteEnglishMainActivity
) {
    suspend fun run() {
        val reciteViewmodel = activity.viewModel
        val id = activity.id
        val isSys = activity.isSys
        val type = activity.type
        val result = reciteViewmodel.getRecitePermission(id, isSys, type)
        if (result.has_permission) {
            val pairs = activity.reciteCommonViewmodel.audioResponse.value
            if (pairs == null) {
                if (activity.isSys == 1) {
                    activity.reciteCommonViewmodel.getTextAudio(activity.type, activity.id)
                } else {
                    // Integer division: a longest-paragraph length of 23 gives 4.
                    val max = activity.viewModel.getParagraphMaxLength() / 5
                    activity.reciteCommonViewmodel.getTextAudioForImport(activity.id.toString(), max)
                }
            } else {
                activity.startPlayTextAudio()
            }
        } else {
            XPopup.Builder(activity)
                .asCustom(
                    AudioLockedialog(activity)
                )
                .show()
        }
    }
}
