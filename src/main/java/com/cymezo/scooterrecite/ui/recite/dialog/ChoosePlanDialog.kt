package com.cymezo.scooterrecite.ui.recite.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.Plan
import com.cymezo.scooterrecite.model.bean.PlanListResponse
import com.lxj.xpopup.core.BottomPopupView

/**
 * Lists the user's recite plans to add the current text to one of them; "新建计划" asks the host
 * to go and create a new plan instead.
 */
@SuppressLint("ViewConstructor")
class ChoosePlanDialog(context: Context, private val response: PlanListResponse?) : BottomPopupView(context) {

    private var mListener: ClickListener? = null

    interface ClickListener {
        fun onAddPlan()
        fun onPlanSelected(plan: Plan)
    }

    fun setClickListener(listener: ClickListener) {
        mListener = listener
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_choose_plan_layout

    override fun onCreate() {
        super.onCreate()
        // A null response or null plans list shows no rows and the empty hint; it never throws.
        val plans = response?.plans.orEmpty()
        val adapter = object : BaseQuickAdapter<Plan, BaseViewHolder>(R.layout.item_choose_plan_layout) {
            override fun convert(holder: BaseViewHolder, item: Plan) {
                holder.setText(R.id.planTitleTv, item.title)
            }
        }
        adapter.setList(plans)
        // position indexes the same list passed to setList, so it picks the plan that was tapped.
        adapter.setOnItemClickListener { _, _, position ->
            dismiss()
            // The dialog is dismissed before the host hears of the choice.
            mListener?.onPlanSelected(plans[position])
        }
        findViewById<RecyclerView>(R.id.planRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // The hint shows only when there are no plans at all.
        findViewById<TextView>(R.id.emptyPlanTv).visibility = if (plans.isEmpty()) VISIBLE else GONE
        findViewById<TextView>(R.id.addPlanTv).setOnClickListener {
            dismiss()
            mListener?.onAddPlan()
        }
        findViewById<TextView>(R.id.cancelTv).setOnClickListener { dismiss() }
    }
}
