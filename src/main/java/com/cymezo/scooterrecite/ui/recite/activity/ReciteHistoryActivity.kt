package com.cymezo.scooterrecite.ui.recite.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.recite.adapter.ReciteHistoryAdapter
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteHistoryViewModel
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_recite_history_layout.*

/**
 * The user's recitation history (Me tab → 背诵记录): one row per text with its counts; a row's
 * review button takes the text out of the review plan or puts it back, a long press deletes the
 * text's records.
 */
class ReciteHistoryActivity : BaseActivity<ReciteHistoryViewModel>() {

    private val mAdapter by lazy { ReciteHistoryAdapter() }

    override fun layoutId(): Int = R.layout.activity_recite_history_layout

    override fun initView(savedInstanceState: Bundle?) {
        backBtn.setOnClickListener { finish() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mAdapter.addChildClickViewIds(R.id.cancelReviewTv, R.id.recoveryReviewTv)
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val item = mAdapter.data[position]
            viewModel.reverseRecord(if (item.is_sys) 1 else 0, item.id, item.language, position)
        }
        mAdapter.setOnItemLongClickListener { _, _, position ->
            val item = mAdapter.data[position]
            val dialog = CustomDialog(this, "确认删除该内容的背诵记录？", "", "删除", "取消")
            dialog.setClickListener(object : CustomDialog.OnClickListener {
                override fun onConfirm() {
                    viewModel.delete(if (item.is_sys) 1 else 0, item.id, item.language)
                }

                override fun onCancel() {}
            })
            XPopup.Builder(this).asCustom(dialog).show()
            true
        }
    }

    override fun createObserver() {
        viewModel.recordList.observe(this) {
            mAdapter.setList(it)
            emptyTv.visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.deleteResponse.observe(this) {
            viewModel.getAllRecordList()
        }
    }

    override fun initData() {
        viewModel.getAllRecordList()
    }
}
