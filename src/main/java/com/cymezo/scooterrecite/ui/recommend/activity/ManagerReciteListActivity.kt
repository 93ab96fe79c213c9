/*
 * Lets the user remove entries from their recite list. initData asks the view model for the list,
 * and the reciteListResponse observer fills the adapter. Tapping a row's delete icon opens a
 * confirmation dialog, and its confirm action calls deleteReciteList. The deleteReciteResponse
 * observer then shows a toast and requests the list again, so the adapter is refilled from
 * reloaded data rather than edited in place.
 */
package com.cymezo.scooterrecite.ui.recommend.activity

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.home.viewmodel.RecommendViewModel
import com.cymezo.scooterrecite.ui.recommend.adapter.ReciteListManagerAdapter
import com.cymezo.scooterrecite.util.DensityConverter
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.view.CommonItemDecoration
import com.lxj.xpopup.XPopup

class ManagerReciteListActivity : BaseActivity<RecommendViewModel>() {

    val mAdapter by lazy { ReciteListManagerAdapter() }

    override fun layoutId(): Int = R.layout.activity_manager_recite_list_layout

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.recyclerview).apply {
            adapter = mAdapter
        }
        mAdapter.apply {
            // Registering deleteImg is what lets the child-click listener below receive taps on
            // that icon.
            addChildClickViewIds(R.id.deleteImg)
            setOnItemChildClickListener { baseQuickAdapter, view, position ->
                if (view.id == R.id.deleteImg) {
                    val reciteId = mAdapter.data[position].id
                    val dialog = CustomDialog(this@ManagerReciteListActivity, "是否确认移出背诵清单？", "", "确认", "取消")
                    dialog.setClickListener(object : CustomDialog.CustomDialogListener {
                        override fun onConfirm() {
                            // The id is taken at click time, so the row the dialog was opened for is removed.
                            mViewModel.deleteReciteList(reciteId)
                        }

                        override fun onCancel() {

                        }
                    })
                    dialog.setupDialog()
                    XPopup.Builder(this@ManagerReciteListActivity).asCustom(dialog).show()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(CommonItemDecoration(0, DensityConverter.dp2px(8)))
    }

    override fun initData() {
        mViewModel.getReciteList()
    }

    override fun createObserver() {
        mViewModel.reciteListResponse.observe(this) { resultState ->
            mAdapter.setList(resultState.data?.recite_list)//新数据刷新数据
        }

        mViewModel.deleteReciteResponse.observe(this) { resultState ->
            toast("移除成功！")
            // The removed row disappears only through this reload, because nothing removes it from
            // the adapter directly.
            mViewModel.getReciteList()
        }
    }

}
