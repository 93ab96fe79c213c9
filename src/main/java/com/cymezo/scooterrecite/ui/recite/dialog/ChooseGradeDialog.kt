/*
 * Shows a bottom sheet with two lists: subjects taken from Config.subjectList, and volumes derived
 * from the chosen subject. Both lists are preselected from the cached grade info by name. Tapping
 * a subject rebuilds the volume list and selects its first entry. Confirming writes both
 * selections into the cached info, clears the two textbook versions, posts to the "changeGrade"
 * bus, notifies the listener and dismisses. Every tap is tracked under pageName.
 */
package com.cymezo.scooterrecite.ui.recite.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cody.bus.ElegantBus
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.GradeBean
import com.cymezo.scooterrecite.model.bean.GradeInfo
import com.cymezo.scooterrecite.model.bean.Version
import com.cymezo.scooterrecite.ui.home.adapter.ChooseGradeAdapter
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.BottomPopupView

/**
 * 选择年级弹窗
 */
@SuppressLint("ViewConstructor")
class ChooseGradeDialog(context: Context) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.dialog_choose_teaching_materia

    private var mListener: OnGradeSelectedListener? = null

    /**
     * Caps the sheet at 85% of the app height; for example, an app height of 2000 px gives a 1700
     * px maximum.
     */
    override fun getMaxHeight(): Int = (com.lxj.xpopup.util.XPopupUtils.getAppHeight(context) * .85f).toInt()


    private val mSubjectAdapter: ChooseGradeAdapter by lazy { ChooseGradeAdapter() }
    private val mVolumeAdapter: ChooseGradeAdapter by lazy { ChooseGradeAdapter() }

    private var mSubjectList = listOf<GradeBean>()

    private var mVolumeList = listOf<GradeBean>()

    val pageName: String = "设置年级弹窗"

    override fun onCreate() {
        super.onCreate()
        val gradeInfo = CacheUtil.getGradeInfo()
        val curSubject = gradeInfo?.subject
        val curVolume = gradeInfo?.volume
        mVolumeList = getSuitVolumeList(curSubject)
        // Defaults to the first volume; the name-matching loop further down replaces this with the
        // cached volume when that volume is in the list.
        mVolumeAdapter.selectPosition(0)
        mSubjectList = Config.subjectList

        // subject
        findViewById<RecyclerView>(R.id.classRecyclerView).apply {
            itemAnimator = null
            adapter = mSubjectAdapter
        }
        mSubjectAdapter.setList(mSubjectList)

        // Matching is by name, so the cached subject does not have to be the same object as the
        // Config entry; if no name matches, this loop selects nothing.
        for ((index, subject) in mSubjectList.withIndex()) {
            if (curSubject?.name == subject.name) {
                mSubjectAdapter.selectPosition(index)
                break
            }
        }
        mSubjectAdapter.setOnItemClickListener { _, _, position ->
            mSubjectAdapter.selectPosition(position)
            // Changing the subject discards the previous volume choice, because the list is
            // rebuilt and its first entry is selected.
            mVolumeList = getSuitVolumeList(mSubjectAdapter.data[position])
            mVolumeAdapter.setList(mVolumeList)
            mVolumeAdapter.selectPosition(0)
            trackEvent(pageName, mSubjectAdapter.data[position].name)
        }

        // volume
        findViewById<RecyclerView>(R.id.ceRecyclerView).apply {
            itemAnimator = null
            adapter = mVolumeAdapter
        }
        mVolumeAdapter.setList(mVolumeList)

        for ((index, volume) in mVolumeList.withIndex()) {
            if (curVolume?.name == volume.name) {
                mVolumeAdapter.selectPosition(index)
                break
            }
        }
        mVolumeAdapter.setOnItemClickListener { _, _, position ->
            mVolumeAdapter.selectPosition(position)
            trackEvent(pageName, mVolumeAdapter.data[position].name)
        }

        findViewById<ImageView>(R.id.closeImg).setOnClickListener {
            trackEvent(pageName, "关闭")
            dismiss()
        }

        findViewById<MaterialButton>(R.id.okBtn).setOnClickListener {
            // A negative selectedPosition means nothing is selected in that list, and the field is
            // then saved as null.
            val curSelectSubject = if (mSubjectAdapter.selectedPosition() >= 0) mSubjectAdapter.data[mSubjectAdapter.selectedPosition()] else null
            val curSelectVolume = if (mVolumeAdapter.selectedPosition() >= 0) mVolumeAdapter.data[mVolumeAdapter.selectedPosition()] else null
            // With no cached gradeInfo yet, a new one is saved.
            val curGradeInfo = gradeInfo ?: GradeInfo()
            curGradeInfo.subject = curSelectSubject
            curGradeInfo.volume = curSelectVolume
            // Both textbook versions are replaced with an empty Version on every confirm, so any
            // earlier version choice is cleared along with the grade change.
            curGradeInfo.chineseVersion = Version("", 0) //置空
            curGradeInfo.englishVersion = Version("", 0) //置空
            CacheUtil.setGradeInfo(curGradeInfo)

            // The posted object carries no data; only the channel name signals the change, and it
            // is sent after the cache is already updated.
            ElegantBus.getDefault("changeGrade").post(Any())
            mListener?.onSelected()

            trackEvent(pageName, "选好了")
            dismiss()
        }

    }

    fun setSelectedListener(listener:OnGradeSelectedListener) {
        mListener = listener
    }

    /**
     *获取适宜的年级（学段）
     */
    fun getSuitVolumeList(subject: GradeBean?): List<GradeBean> {
        return arrayListOf<GradeBean>().let { list ->
            if (subject?.name == "高中") {//高中
                list.add(Config.volumeList[2])
            } else {//小初
                list.add(Config.volumeList[0])
                list.add(Config.volumeList[1])
            }
            list
        }
    }

    /**
     * Called after the new grade is saved and the bus event is posted, just before the sheet
     * dismisses.
     */
    interface OnGradeSelectedListener {
        fun onSelected()
    }
}
