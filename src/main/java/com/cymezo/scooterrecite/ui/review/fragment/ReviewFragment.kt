/*
 * Loads the review plan each time the tab becomes visible and flattens it into a single row list
 * for ReviewAdapter. A tap on a row's review button is routed to the Chinese or English recite
 * screen. The view model's reviewPlanResponse is the only data source, and showPlan rebuilds every
 * row on each emission, so the adapter never keeps rows from an older plan.
 */
package com.cymezo.scooterrecite.ui.review.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseFragment
import com.cymezo.scooterrecite.model.bean.Chapter
import com.cymezo.scooterrecite.model.bean.ReviewPlanResponse
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteEnglishMainActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivity
import com.cymezo.scooterrecite.ui.review.adapter.ReviewAdapter
import com.cymezo.scooterrecite.ui.review.viewmodel.ReviewViewModel
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.view.StatusView

/**
 * The review tab: the texts due for review, grouped by phase (each phase's chapters followed by
 * its divider row, as the home screen's badge counts them). "去复习" opens the text's recite screen.
 */
class ReviewFragment : BaseFragment<ReviewViewModel>() {

    private val mAdapter by lazy { ReviewAdapter() }

    override fun layoutId(): Int = R.layout.fragment_review_layout

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter
        mAdapter.addChildClickViewIds(R.id.goReviewTv)
        // Child clicks arrive here only for goReviewTv, which is registered above. The login check
        // runs first. Language 2 then picks the English screen and any other value picks the
        // Chinese one, with is_sys passed as 1 or 0.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val chapter = mAdapter.data[position]
            if (ScooterUtil.isNeedLogin()) {
                QuickLoginActivity.actionStart(requireContext())
            } else if (chapter.language == 2) {
                ReciteEnglishMainActivity.actionStart(requireContext(), chapter.id, if (chapter.is_sys) 1 else 0)
            } else {
                ReciteMainActivity.actionStart(requireContext(), chapter.id, if (chapter.is_sys) 1 else 0)
            }
        }
    }

    override fun createObserver() {
        viewModel.reviewPlanResponse.observe(viewLifecycleOwner) { showPlan(it) }
    }

    /**
     * Nothing loads here; the plan is fetched in onResume and onHiddenChanged instead.
     */
    override fun initData() {
    }

    /**
     * Showing a fragment through hide/show does not call onResume, so this reload covers tab
     * switches while onResume covers returning from another activity.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) viewModel.getReviewPlan()
    }

    override fun onResume() {
        super.onResume()
        viewModel.getReviewPlan()
    }

    private fun showPlan(response: ReviewPlanResponse) {
        val rows = ArrayList<Chapter>()
        // Example: phase A with 2 chapters and phase B with 1 give the rows A1, A2, A-divider, B1,
        // B-divider. A phase with no chapters still adds its divider, so rows is empty only when
        // the plan has no phases.
        response.plan.forEach {
            it.chapters.forEach { chapter ->
                chapter.itemType = ReviewAdapter.TYPE_REVIEW
                rows.add(chapter)
            }
            rows.add(Chapter(it.phase, ReviewAdapter.TYPE_DIVIDER))
        }
        mAdapter.setList(rows)
        val statusView = requireView().findViewById<StatusView>(R.id.statusView)
        // An empty plan switches the status view to status type 4 with a title and a blank button
        // label; any rows hide the status view.
        if (rows.isEmpty()) {
            statusView.setStatusType(4)
            statusView.setStatusTitle("暂时没有需要复习的课文")
            statusView.statusBtnText = ""
        } else {
            statusView.visibility = View.GONE
        }
    }
}
