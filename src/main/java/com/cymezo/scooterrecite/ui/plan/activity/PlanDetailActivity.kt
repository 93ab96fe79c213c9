/*
 * Shows one plan's title and chapters and routes the user to reciting, editing, adding to, sharing
 * or deleting it. The "completed" extra decides which action buttons appear: a finished plan can
 * only be deleted, while an unfinished one can be edited or extended. Plan detail is requested in
 * onResume rather than initData, so the list and the empty-state view refresh each time the user
 * returns from the edit or add screens. Deleting, from either the delete button or the edit
 * dialog, goes through deletePlan's confirmation, and the activity closes once deletePlanResponse
 * emits.
 */
package com.cymezo.scooterrecite.ui.plan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.home.adapter.TeachingContentAdapter
import com.cymezo.scooterrecite.ui.plan.dialog.EditPlanDialog
import com.cymezo.scooterrecite.ui.plan.dialog.SharePlanDialog
import com.cymezo.scooterrecite.ui.plan.viewmodel.PlanViewmodel
import com.cymezo.scooterrecite.ui.recite.activity.ReciteEnglishMainActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivity
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_plan_detail_layout.*

class PlanDetailActivity : BaseActivity<PlanViewmodel>() {

    private val adapter: TeachingContentAdapter by lazy {
        TeachingContentAdapter()
    }
    private var planId = -1
    // Defaults to false, so a caller that omits the extra gets the editable layout with the add
    // and edit buttons.
    private var completed = false

    private var pageName = "背诵计划详情页"

    override fun initParam() {
        super.initParam()
        planId = intent.getIntExtra("planId", -1)
        completed = intent.getBooleanExtra("completed", false)
    }

    override fun initView(savedInstanceState: Bundle?) {

        // The empty-state view gets a title and no button text here; the plan-detail observer
        // shows or hides it.
        statusView.setStatusBtnText("")
        statusView.setStatusTitle("暂无内容，快去添加吧")
        if (completed) {
            deleteBtn.visibility = View.VISIBLE
            addBtn.visibility = View.GONE
            editBtn.visibility = View.GONE
        } else {
            deleteBtn.visibility = View.GONE
            addBtn.visibility = View.VISIBLE
            editBtn.visibility = View.VISIBLE
        }


        recyclerview.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            trackEvent(pageName, "点击背诵")
            val bean = this.adapter.data.get(position)
            // Language 1 opens ReciteMainActivity, and any other value opens
            // ReciteEnglishMainActivity; in both cases the chapter's is_sys flag is passed as 1 or
            // 0.
            if (bean.language == 1) {
                ReciteMainActivity.actionStart(
                    this,
                    this.adapter.data.get(position).id,
                    if (bean.is_sys) 1 else 0
                )
            } else {
                ReciteEnglishMainActivity.actionStart(
                    this,
                    this.adapter.data.get(position).id,
                    if (bean.is_sys) 1 else 0
                )
            }

        }

        backBtn.setOnClickListener {
            finish()
        }

        shareBtn.setOnClickListener {
            trackEvent(pageName, "分享")
            // Reads the last loaded plan detail; before the first response arrives the value is
            // null and the tap does nothing.
            val planChapterListResponse = viewModel.planChapterListResponse?.value
            planChapterListResponse?.let {
                XPopup.Builder(this)
                    .asCustom(SharePlanDialog(this, it.plan.id, it.plan.title))
                    .show()
            }
        }

        editBtn.setOnClickListener {
            trackEvent(pageName, "更多")
            val dialog = EditPlanDialog(this)
            dialog.setClickListener(object : EditPlanDialog.OnClickListener {
                override fun onEdit() {
                    EditPlanListActivity.actionStart(this@PlanDetailActivity, planId)
                }

                override fun onDelete() {
                    deletePlan()
                }

            })

            XPopup.Builder(this)
                .asCustom(dialog)
                .show()
        }

        addBtn.setOnClickListener {
            trackEvent(pageName, "添加内容")
            AddChapterToPlanActivity.actionStart(this, planId)
        }
        deleteBtn.setOnClickListener {
            deletePlan()
        }

        // Applied after the visibility setup above so the share button stays hidden whenever
        // sharing is disabled (the Hisense build, which has no WeChat share), whatever the
        // completed state.
        if (ScooterUtil.isHisense()) {
            shareBtn.visibility = View.GONE
        }
    }

    // Loading is done in onResume instead, which also runs when the activity first starts.
    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // Runs on first display and on every return, for example after chapters are removed in
        // EditPlanListActivity or added in AddChapterToPlanActivity, so the shown list reflects
        // those changes.
        viewModel.getPlanDetail(planId)
    }

    override fun layoutId(): Int {
        return R.layout.activity_plan_detail_layout
    }

    override fun createObserver() {
        viewModel.planChapterListResponse.observe(this) {
            titleTv.text = it.plan.title
            // An empty chapter list shows the empty-state view, and the adapter still receives the
            // empty list so old rows are cleared.
            if (it.chapters.isNotEmpty()) {
                statusView.visibility = View.GONE
            } else {
                statusView.visibility = View.VISIBLE
            }
            adapter.setList(it.chapters)
        }

        viewModel.deletePlanResponse.observe(this) {
            toast("删除成功！")
            // Closes this screen once the delete succeeds, returning to whichever screen opened
            // it.
            finish()
        }

    }

    // Shared by the delete button and the edit dialog's delete action; nothing is sent to the view
    // model until the user confirms.
    fun deletePlan() {
        val deleteDialog = CustomDialog(
            this,
            "是否确认删除背诵计划？",
            "", "确认", "取消"
        )
        deleteDialog.setClickListener(object : CustomDialog.CustomDialogListener {
            override fun onCancel() {
            }

            override fun onConfirm() {
                viewModel.deletePlan(planId)
            }

        })

        XPopup.Builder(this)
            .asCustom(deleteDialog)
            .show()
    }

    companion object {
        /**
         * When completed is true, the screen shows only the delete button; when false, it shows
         * the add and edit buttons instead.
         */
        fun actionStart(context: Context, planId: Int, completed: Boolean) {
            val intent = Intent(
                context,
                PlanDetailActivity::class.java
            ).apply {
                putExtra("planId", planId)
                putExtra("completed", completed)
            }

            context.startActivity(intent)
        }
    }
}
