/*
 * Shows one group of recommendations passed in by the caller, as a list that leads on to a detail
 * screen. The caller uses actionStart, which puts a SubRecommendListBean into the Intent under the
 * "recommend" key; initParam reads it back into mRecommend. initView then gives the bean's
 * recommends to the adapter and uses its sub_title as the screen title. Tapping a row opens
 * RecommendListActivity with that row's item.
 */
package com.cymezo.scooterrecite.ui.recommend.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.SubRecommendListBean
import com.cymezo.scooterrecite.ui.recommend.adapter.RecommendAdapter
import com.cymezo.scooterrecite.util.DensityConverter
import com.cymezo.scooterrecite.view.CommonItemDecoration
import com.cymezo.scooterrecite.view.TitleView

class RecommendSubListActivity : BaseActivity<BaseViewModel>() {
    val mAdapter: RecommendAdapter by lazy {
        RecommendAdapter()
    }

    var mRecommend: SubRecommendListBean? = null

    override fun layoutId(): Int {
        return R.layout.activity_recommend_group_list_layout
    }

    override fun initData() {

    }

    override fun initParam() {
        // The non-null cast throws if the extra is missing or of another type, so the activity
        // should only be opened through actionStart.
        mRecommend = intent.getSerializableExtra("recommend") as SubRecommendListBean
    }

    override fun createObserver() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        val recycleView = findViewById<RecyclerView>(R.id.recyclerview)
        recycleView.adapter = mAdapter
        mAdapter.setList(mRecommend?.recommends)
        // Both decoration arguments are 16 dp, converted to pixels for the current screen density.
        recycleView.addItemDecoration(CommonItemDecoration(DensityConverter.dp2px(16), DensityConverter.dp2px(16)))
        // The position indexes mAdapter.data, which holds the list set just above.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            RecommendListActivity.actionStart(this, mAdapter.data[position])
        }
        findViewById<TitleView>(R.id.titleView).setTitleText(
            mRecommend?.sub_title
        )
    }

    companion object {
        fun actionStart(context: Context, recommend: SubRecommendListBean) {
            context.startActivity(Intent(context, RecommendSubListActivity::class.java).apply {
                // This key must match the one initParam reads.
                putExtra("recommend", recommend)
            })
        }
    }
}
