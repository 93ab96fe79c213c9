/*
 * Lists the chapters of one plan and lets the user remove them one at a time. The plan id arrives
 * as the "planId" extra set by actionStart. It is read in initParam before initData uses it to
 * request the plan detail, whose chapters fill the adapter. Tapping an item's delete icon records
 * its position and opens a confirmation dialog. Confirming asks the view model to delete that
 * chapter, and the row is removed locally at the recorded position only when deleteChapterResponse
 * emits.
 */
package com.cymezo.scooterrecite.ui.plan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.plan.adapter.EditPlanAdapter
import com.cymezo.scooterrecite.ui.plan.viewmodel.PlanViewmodel
import com.cymezo.scooterrecite.util.DensityConverter
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.view.CommonItemDecoration
import com.lxj.xpopup.XPopup

class EditPlanListActivity : BaseActivity<PlanViewmodel>() {

    val mAdapter: EditPlanAdapter by lazy {
        EditPlanAdapter();
    }

    /**
     * Stays -1 when the activity is started without the "planId" extra, and is passed unchanged to
     * getPlanDetail and deleteChapter.
     */
    private var planId = -1

    /**
     * Written on every delete-icon tap, even if the dialog is then cancelled, so the removal uses
     * the position of the last tapped row.
     */
    private var deletePosition=-1;

    override fun initParam() {
        super.initParam()
        planId = intent.getIntExtra("planId", -1)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.adapter = mAdapter
        mAdapter.addChildClickViewIds(R.id.deleteImg)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = mAdapter.data.get(position)
            when (view.id) {
                R.id.deleteImg -> {
                    deletePosition=position;
                    val removeDialog = CustomDialog(
                        this,
                        "是否确认移出背诵计划？",
                        "", "确认", "取消"
                    )
                    removeDialog.setClickListener(object : CustomDialog.CustomDialogListener {
                        override fun onCancel() {
                        }

                        override fun onConfirm() {
                            viewModel.deleteChapter(planId, bean.id, bean.is_sys, bean.language)
                        }

                    })

                    XPopup.Builder(this)
                        .asCustom(removeDialog)
                        .show()

                }
            }
        }
        recyclerView.addItemDecoration(
            CommonItemDecoration(
                0,
                DensityConverter.dp2px(8)
            )
        )
    }

    override fun initData() {
        viewModel.getPlanDetail(planId)
    }

    override fun layoutId(): Int {
        return R.layout.activity_edit_plan_layout
    }

    override fun createObserver() {
        viewModel.planChapterListResponse.observe(this) {
            mAdapter.setList(it.chapters)
        }
        viewModel.deleteChapterResponse.observe(this){
            toast("移除成功！")
            // The list is not reloaded here; the row is dropped locally at the position saved when
            // the delete icon was tapped.
            mAdapter.removeAt(deletePosition)
        }
    }

    companion object {

        fun actionStart(context: Context, planId: Int) {

            val intent = Intent(
                context,
                EditPlanListActivity::class.java
            )
            intent.putExtra("planId", planId)
            context.startActivity(intent)
        }
    }
}
