/*
 * Callback for the show-type dialog: the chosen type is stored on the activity and applied through
 * its viewModel, then recitation restarts. The custom type loads cached blank settings keyed by
 * id, isSys and type instead, and the custom option opens CustomTaokong with the selected
 * paragraphs.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.recite.dialog.ChooseShowTypeDialog
import com.cymezo.scooterrecite.util.CacheUtil

/**
 * 英语背诵
 *
 * 选择逐字速记的模式的回调
 *
 */
class ShowTypeSelectListener(
    private val activity: ReciteEnglishMainActivity
) : ChooseShowTypeDialog.OnSelectedListener {

    override fun onSelected(type: Int) {
        activity.showType = type
        // 自定义类型
        if (activity.showType == ChooseShowTypeDialog.TYPE_CUSTOM) {
            val customTaoKongList =
                CacheUtil.getCustomTaokongInfo(activity.id, activity.isSys, activity.type)
            // A missing or empty cache leaves the viewModel untouched, yet the type stays stored
            // and recitation still restarts.
            if (!customTaoKongList.isNullOrEmpty()) {
                activity.viewModel.setCustomTaokong(customTaoKongList)
            }
        } else {
            // 非自定义的其他类型
            activity.viewModel.setShowType(
                activity.viewModel.mClassTextList,
                type
            )
        }

        // 重新启动背诵
        activity.restartRecite()
    }

    override fun onCustom() {
        // 选择段落(自定义挖空练习)
        CustomTaokong.actionStart(
            activity,
            activity.id,
            activity.isSys,
            activity.type,
            activity.selectedParagraphList,
            true
        )
    }
}
