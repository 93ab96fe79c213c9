/*
 * Shows two lists filled from a single view-model response: top groups and hot items. initData
 * asks the view model to fetch the data. createObserver then refills both adapters from that
 * response. Tapping a top group opens RecommendSubListActivity, and tapping a hot item opens
 * RecommendListActivity, each with the item at the tapped position.
 */
package com.cymezo.scooterrecite.ui.recommend.activity

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.home.viewmodel.RecommendViewModel
import com.cymezo.scooterrecite.ui.recommend.adapter.BaseRecommendHotAdapter
import com.cymezo.scooterrecite.ui.recommend.adapter.BaseRecommendTopGroupAdapter

class RecommendGuShiActivity : BaseActivity<RecommendViewModel>() {
    private val mTopGroupAdapter by lazy { BaseRecommendTopGroupAdapter() }
    private val mHotGroupAdapter by lazy { BaseRecommendHotAdapter() }

    override fun initData() {
        // The result arrives through baseRecommendResponse and is handled in createObserver, not
        // returned here.
        viewModel.getBaseRecommend()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.topGroupRecyclerview).adapter = mTopGroupAdapter
        mTopGroupAdapter.setOnItemClickListener{_,_,position->
            RecommendSubListActivity.actionStart(this,mTopGroupAdapter.data[position])
        }
        findViewById<RecyclerView>(R.id.hotRecyclerview).adapter = mHotGroupAdapter
        mHotGroupAdapter.setOnItemClickListener{_,_,position->
            RecommendListActivity.actionStart(this,mHotGroupAdapter.data[position])
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_recommend_gushi_layout
    }

    override fun createObserver() {
        // The observer is bound to this activity's lifecycle, and each response replaces both
        // lists rather than appending to them.
        viewModel.baseRecommendResponse.observe(this){
            mTopGroupAdapter.setList(it.sub_recommends)
            mHotGroupAdapter.setList(it.hot_recommends)
        }
    }
}
