/*
 * Routes the operate-dialog actions to the recite activity's adapter, view models and share
 * helpers. Both share actions take the title from main_title, then subtitle, and use an empty
 * title when neither is present.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.recite.dialog.OperateDialog
import com.cymezo.scooterrecite.util.ShareUtil
import com.cymezo.scooterrecite.util.captureView
import com.cymezo.scooterrecite.util.track

internal class OperateDialogListener(
    private val activity: ReciteEnglishMainActivity
) : OperateDialog.OnClickListener {

    override fun onAudioTips() = Unit

    override fun onHistory() {
        // In adapter state 1 a recitation is running, so it is stopped and ended before the
        // records are loaded.
        if (activity.reciteTextAdapter.state == 1) {
            activity.stopRecite()
            activity.sendEnd()
        }
        // This check runs after the state-1 branch, so it sees the state that stopRecite and
        // sendEnd leave behind.
        if (activity.reciteTextAdapter.state == 5) activity.showSpellResult()

        // Statistics and cache are requested for the same isSys and id, so the history view gets
        // both for the current text.
        activity.viewModel.getReciteStatistics(activity.isSys, activity.id)
        activity.reciteCommonViewmodel.getReciteCache(activity.isSys, activity.id)
        track("Recitationrecord")
    }

    override fun onShareFriecdCircle() {
        val title = activity.viewModel.englishClassTextBean
            .value?.data?.let {
                it.main_title ?: it.subtitle
            } ?: ""
        ShareUtil.shareReciteText(activity, title)
    }

    override fun onShareWechat() {
        val title = activity.viewModel.englishClassTextBean
            .value?.data?.let {
                it.main_title ?: it.subtitle
            } ?: ""
        // Passes isSys, id and type along with a bitmap captured from the content list.
        ShareUtil.shareXiaoChengXu(
            activity.isSys,
            activity.id,
            title,
            captureView(activity.findViewById(R.id.contentRecyclerView)),
            activity.type
        )
    }

    override fun onAddPlan() {
        activity.planViewmodel.getRecitePlanList()
    }
}
