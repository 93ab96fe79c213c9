/*
 * A bottom sheet that lets the user pick a textbook version for one language from versionList,
 * preselecting the version cached in the grade info. Tapping a row only moves the adapter's
 * selectedPosition. The OK button reads that position, writes the version into the cached grade
 * info, posts on the "changeGrade" bus channel, calls the optional listener and dismisses. The
 * close icon dismisses without saving anything.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cody.bus.ElegantBus
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.Version
import com.cymezo.scooterrecite.ui.home.adapter.ChooseVersionAdapter
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils

@SuppressLint("ViewConstructor")
class ChooseVersionDialog(context: Context, val language: Int, val versionList: List<Version>) : BottomPopupView(context) {

    /**
     * Built lazily on first use in onCreate and shared by the row click handler and the OK button.
     */
    private val mVersionAdapter by lazy { ChooseVersionAdapter() }
    /**
     * Page label passed to every trackEvent call. onCreate overwrites it from language.
     */
    private var pageName: String = "语文页"
    private var mListener: OnGradeSelectedListener? = null

    override fun onCreate() {
        super.onCreate()

        // language: 1 = Chinese, 2 = English
        pageName = when (language) {
            1 -> "语文页"
            else -> "英语页"
        }

        val gradeInfo = CacheUtil.getGradeInfo()
        val defaultVersion: Version? = when (language) {
            1 -> gradeInfo?.chineseVersion
            2 -> gradeInfo?.englishVersion
            else -> gradeInfo?.chineseVersion
        }

        // The first row is the fallback selection. The loop below moves it only on a version_num
        // match, e.g. a cached version matching the third item gives 2.
        mVersionAdapter.selectedPosition = 0

        val versionRv = findViewById<RecyclerView>(R.id.versionRecyclerView)
        // With no item animator, rows that rebind are redrawn without a change animation.
        versionRv.itemAnimator = null
        versionRv.adapter = mVersionAdapter

        mVersionAdapter.setList(versionList)
        // Rows match on version_num alone, and the first match wins. A null cached version matches
        // nothing, so row 0 stays selected.
        for (indexedValue in versionList.withIndex()) {
            if (defaultVersion != null && defaultVersion.version_num == indexedValue.value.version_num) {
                mVersionAdapter.selectedPosition = indexedValue.index
                break
            }
        }

        // Logs the tapped version's name and moves the selection. Nothing is saved until OK.
        mVersionAdapter.setOnItemClickListener { _, _, position ->
            trackEvent(pageName, mVersionAdapter.data[position].version_name)
            mVersionAdapter.selectedPosition = position
        }

        findViewById<ImageView>(R.id.closeImg).setOnClickListener {
            trackEvent(pageName, "关闭")
            dismiss()
        }

        findViewById<MaterialButton>(R.id.okBtn).setOnClickListener {
            trackEvent(pageName, "选好了")

            // A negative selectedPosition yields null, which is both stored and passed to the
            // listener.
            val currSelectedVersion = if (mVersionAdapter.selectedPosition >= 0) {
                mVersionAdapter.data[mVersionAdapter.selectedPosition]
            } else {
                null
            }
            // Language values other than 1 or 2 write neither field, but the grade info is still
            // saved and the event still posted.
            when (language) {
                2 -> {
                    gradeInfo?.englishVersion = currSelectedVersion
                }
                1 -> {
                    gradeInfo?.chineseVersion = currSelectedVersion
                }
            }
            // The cache is written before the bus post and the listener call, so both run after
            // the new choice is stored.
            CacheUtil.setGradeInfo(gradeInfo!!)

            ElegantBus.getDefault("changeGrade").post(Any())
            mListener?.onSelected(currSelectedVersion)
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_choose_version
    }

    override fun getMaxHeight(): Int {
        // Caps the sheet at 85% of the app height, e.g. 2000 gives 1700.
        return (XPopupUtils.getAppHeight(context) * 0.85f).toInt()

    }

    fun setSelectedListener(listener: OnGradeSelectedListener) {
        mListener = listener
    }

    /**
     * As a fun interface, a lambda can be passed to setSelectedListener.
     */
    fun interface OnGradeSelectedListener {
        fun onSelected(version: Version?)
    }

}
