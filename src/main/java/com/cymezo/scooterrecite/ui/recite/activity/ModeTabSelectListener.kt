/*
 * Switches the speed-memory mode on FastRememberActivity from a tab selection: index 0 loads the
 * play texts and play icon, and index 1 loads the read texts and read icon. If the view model's
 * study state is not 0, a confirmation dialog appears first, and the switch happens only when its
 * right button triggers DialogClickListener. Otherwise the switch applies at once.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import android.widget.ImageView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.util.recordUtil.ExoPlayerHelper
import com.lxj.xpopup.XPopup

internal class ModeTabSelectListener(private val activity: FastRememberActivity) :
    (Int, List<Int>, Boolean, Boolean) -> Unit {
    override fun invoke(fromIndex: Int, selectIndexList: List<Int>, reselect: Boolean, fromUser: Boolean) {
        onSelectIndexes(fromIndex, selectIndexList, reselect, fromUser)
    }

    /**
     * Only the first selected index is used, so an empty list throws.
     */
    private fun onSelectIndexes(fromIndex: Int, selectIndexList: List<Int>, reselect: Boolean, fromUser: Boolean) {
        // 设置速记模式
        val index = selectIndexList[0]
        // Any non-zero study state counts as a task in progress; only 0 skips the confirmation.
        if (activity.viewModel.getStudyState() != 0) {
            val customDialog = CustomDialog(
                activity, "是否结束当前速记任务", "", "否", "是"
            )
            customDialog.setClickListener(DialogClickListener(index, activity))
            XPopup.Builder(activity).asCustom(customDialog).show()
        } else {
            applyPlayState(index, activity)
        }
    }

    companion object {
        fun handleSelect(index: Int, activity: FastRememberActivity) {
            applyPlayState(index, activity)
        }

        private fun applyPlayState(index: Int, activity: FastRememberActivity) {
            // Other indexes change neither texts nor icon, but still stop playback, reset the play
            // state and set study state to 0.
            when (index) {
                0 -> {
                    activity.setTexts(activity.getPlayTexts())
                    activity.findViewById<ImageView>(R.id.startHearImg)
                        .setImageResource(R.mipmap.fast_remember_play)
                }
                1 -> {
                    activity.setTexts(activity.getReadTexts())
                    activity.findViewById<ImageView>(R.id.startHearImg)
                        .setImageResource(R.mipmap.fast_remember_read)
                }
            }
            ExoPlayerHelper.stop()
            activity.resetPlayState()
            activity.viewModel.setStudyState(0)
        }
    }

}
