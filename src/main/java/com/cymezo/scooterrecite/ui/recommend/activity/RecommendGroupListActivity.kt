/*
 * Shows the details of one Recommend, passed in through the launching Intent, as a spaced list,
 * and opens a RecommendListActivity for whichever detail row is tapped. actionStart stores the
 * Recommend under the "recommend" key, and initParam reads it back into mRecommend. initView
 * relies on mRecommend already being set to fill both the adapter and the title. Nothing is loaded
 * or observed here.
 */
package com.cymezo.scooterrecite.ui.recommend.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.Recommend
import com.cymezo.scooterrecite.ui.recommend.adapter.RecommendAdapter
import com.cymezo.scooterrecite.util.DensityConverter
import com.cymezo.scooterrecite.view.CommonItemDecoration
import com.cymezo.scooterrecite.view.TitleView

class RecommendGroupListActivity : BaseActivity<BaseViewModel>() {
    var mRecommend: Recommend? = null

    val mAdapter by lazy { RecommendAdapter() }
    override fun initParam() {
        // The cast is non-null, so a missing extra or one of another type throws here instead of
        // leaving mRecommend null.
        mRecommend = intent.getSerializableExtra("recommend") as Recommend
    }

    override fun initView(savedInstanceState: Bundle?) {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.adapter = mAdapter
        mAdapter.setList(mRecommend?.details)
        // Both spacing arguments are 16dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(CommonItemDecoration(DensityConverter.dp2px(16), DensityConverter.dp2px(16)))
        // position indexes mAdapter.data, the list set just above, so the tapped row's own item is
        // forwarded.
        mAdapter.setOnItemClickListener{ _, _, position ->
            RecommendListActivity.actionStart(this, mAdapter.data[position])
        }
        findViewById<TitleView>(R.id.titleView).setTitleText(mRecommend?.name)
    }

    override fun layoutId(): Int {
        return R.layout.activity_recommend_group_list_layout
    }

    override fun initData() {
    }

    override fun createObserver() {
    }

    companion object {
        fun actionStart(context: Context,recommend: Recommend){
            val intent = Intent(context, RecommendGroupListActivity::class.java)
            // This key must match the one initParam reads.
            intent.putExtra("recommend",recommend)
            context.startActivity(intent)
        }
    }
}
