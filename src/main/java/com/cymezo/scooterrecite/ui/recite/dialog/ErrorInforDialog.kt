/*
 * Centered popup that lists the errors recorded for one sentence in a RecyclerView. onCreate
 * builds the ErrorInforAdapter, so setList may only be called after the popup has been created, or
 * the lateinit adapter is not yet set. setList hands the sentence text and error list to the
 * adapter and shows the error count.
 */
package com.cymezo.scooterrecite.ui.recite.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.SentenceErrorBean
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.ui.recite.adapter.ErrorInforAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils

class ErrorInforDialog(context: Context) : CenterPopupView(context) {

    private lateinit var mAdapter: ErrorInforAdapter

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_error_infor_layout
    }

    /**
     * Width cap comes from XPopupUtils.getAppWidth for this context, not from the layout.
     */
    override fun getMaxWidth(): Int {
        return XPopupUtils.getAppWidth(context)
    }

    /**
     * Tapping a row only stores its position in the adapter; how the selected row looks is up to
     * ErrorInforAdapter.
     */
    private fun onItemClicked(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int,
    ) {
        this.mAdapter.setSelectedPosition(position)
    }

    @SuppressLint("InflateParams")
    override fun onCreate() {
        super.onCreate()
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // Item animations are off, so changing the selected row redraws it without a change
        // animation.
        list.itemAnimator = null
        mAdapter = ErrorInforAdapter()
        list.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClicked(adapter, view, position)
        }
        // Until setList supplies items, the adapter shows this loading layout as its empty view;
        // inflating with a null parent is why the lint warning is suppressed.
        val emptyView = LayoutInflater.from(list.context)
            .inflate(R.layout.simple_loading_view, null)
        mAdapter.setEmptyView(emptyView)
    }

    @SuppressLint("SetTextI18n")
    fun setList(
        sentenceTextList: List<TextBean>,
        list: List<SentenceErrorBean>?,
    ) {
        mAdapter.setSentence(sentenceTextList)
        mAdapter.setList(list)
        // The count is the list size, so three errors give a text stating three errors for this
        // sentence.
        findViewById<TextView>(R.id.errorNumTv).text = "本句共错误${list?.size}次"
    }
}
