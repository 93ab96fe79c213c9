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
        // Mode 1 recitation is stopped and ended before records are fetched, so the history
        // includes it.
        if (activity.getReciteTextAdapterOf().currentMode() == 1) {
            activity.stopRecite()
            activity.sendEndSignal()
        }
        // In mode 5 the spelling result is shown before the records load.
        if (activity.getReciteTextAdapterOf().currentMode() == 5) activity.showSpellResult()

        activity.reciteEnglishViewmodel.getReciteRecord(activity.isSys, activity.textId)
        activity.reciteCommonViewmodel.getAudioRecord(activity.isSys, activity.textId)
        track("Recitationrecord")
    }

    override fun onShareFriecdCircle() {
        val title = activity.reciteEnglishViewmodel.getClassDetail()
            .value?.data?.let {
                it.main_title ?: it.subtitle
            } ?: ""
        ShareUtil.instance.shareFriendCircle(activity, title)
    }

    override fun onShareWechat() {
        val title = activity.reciteEnglishViewmodel.getClassDetail()
            .value?.data?.let {
                it.main_title ?: it.subtitle
            } ?: ""
        ShareUtil.instance.shareXiaoChengXu(
            activity.isSys,
            activity.textId,
            title,
            captureView(activity.findViewById(R.id.contentRecyclerView)),
            activity.textType
        )
    }

    override fun onAddPlan() {
        activity.planViewmodel.addPlan()
    }
}
