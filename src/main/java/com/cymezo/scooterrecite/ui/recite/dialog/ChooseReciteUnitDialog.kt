/*
 * Shows a drop-down popup listing the course's chapter ids and reports the position of the tapped
 * row. onCreate fills the adapter with a copy of chapters_id and highlights the row whose id
 * equals currentId. A tap moves the highlight, passes the position to the listener and closes the
 * popup.
 */
package com.cymezo.scooterrecite.ui.recite.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.EnglishClassDetailResponse
import com.cymezo.scooterrecite.ui.recite.adapter.ChooseReciteUnitAdapter
import com.lxj.xpopup.impl.PartShadowPopupView

/**
 * 选择背诵单元
 * @param currentId 当前选中的单元
 * @param classTextBean 课程详情
 */
@SuppressLint("ViewConstructor")
class ChooseReciteUnitDialog(
    context: Context,
    currentId: Int,
    classTextBean: EnglishClassDetailResponse
) : PartShadowPopupView(context) {

    private val mClassTextBean: EnglishClassDetailResponse = classTextBean

    private val mAdapter: ChooseReciteUnitAdapter by lazy { ChooseReciteUnitAdapter() }

    private val mCurrentId: Int = currentId

    var mListener: OnSelectedListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_choose_recite_unit_layout
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate() {
        super.onCreate()
        findViewById<RecyclerView>(R.id.recyclerView)
            .apply {
                itemAnimator = null
                adapter = mAdapter
                mAdapter.setNewData(mClassTextBean.chapters_id.toMutableList())
                // If no id equals currentId, no row is preselected; if several do, the last match
                // wins.
                mClassTextBean.chapters_id.forEachIndexed { index, chapterId ->
                    if (chapterId == mCurrentId) {
                        mAdapter.setSelectedPosition(index)
                    }
                }
                mAdapter.setOnItemClickListener(::onUnitItemClick)
            }
    }

    private fun onUnitItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The listener gets the row position rather than the chapter id. That position indexes
        // chapters_id, because the adapter holds that list in the same order.
        mAdapter.setSelectedPosition(position)
        mAdapter.notifyDataSetChanged()
        mListener?.onSelected(position)
        dismiss()
    }



    fun setOnSelectedListener(listener: OnSelectedListener) {
        mListener = listener
    }


    fun interface OnSelectedListener {
        fun onSelected(index: Int)
    }

}
