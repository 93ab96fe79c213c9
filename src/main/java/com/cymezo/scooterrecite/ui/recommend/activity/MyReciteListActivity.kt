/*
 * Shows a recite list handed over by the caller instead of loading one. actionStart puts the list
 * into the intent as a serializable extra, initParam reads it back under the same key, and
 * initView gives it to the adapter. Tapping a row opens RecommendListActivity for that item, and
 * the manager text opens ManagerReciteListActivity. The screen has no observers, so its rows stay
 * as they were passed in.
 */
package com.cymezo.scooterrecite.ui.recommend.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.baselib.util.putExtraPairs
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.RecommendDetail
import com.cymezo.scooterrecite.ui.home.viewmodel.RecommendViewModel
import com.cymezo.scooterrecite.ui.recommend.adapter.MyReciteListTopGroupAdapter
import com.cymezo.scooterrecite.ui.recommend.adapter.MyReciteListAdapter
import com.cymezo.scooterrecite.util.DensityConverter
import com.cymezo.scooterrecite.view.CommonItemDecoration
import java.io.Serializable

class MyReciteListActivity : BaseActivity<RecommendViewModel>() {

    private val mAdapter by lazy { MyReciteListAdapter() }

    var myReciteList: List<RecommendDetail>? = null

    val mTopGroupAdapter by lazy { MyReciteListTopGroupAdapter() }

    override fun initParam() {
        // The key must match the one written in actionStart.
        myReciteList = intent.getSerializableExtra("myReciteList") as List<RecommendDetail>
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageButton>(R.id.backBtn).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.recyclerview).apply {
            adapter = mAdapter
        }
        // The rows are set once from the intent data, and nothing on this screen resets them
        // later.
        mAdapter.setList(myReciteList)
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(
            CommonItemDecoration(
                DensityConverter.dp2px(16),
                DensityConverter.dp2px(16)
            )
        )
        mAdapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            RecommendListActivity.actionStart(this, mAdapter.data[position])
        }

        findViewById<TextView>(R.id.managerTv).setOnClickListener {
            //背诵清单管理页面
            startActivity(Intent(this, ManagerReciteListActivity::class.java).putExtraPairs())
        }
    }

    companion object {
        fun actionStart(
            context: Context,
            myReciteList: List<RecommendDetail>
        ) {
            context.startActivity(Intent(context, MyReciteListActivity::class.java).apply {
                // The list travels as one Serializable extra, so both the list's runtime type and
                // RecommendDetail must be serializable for the intent to carry it.
                putExtra("myReciteList", myReciteList as Serializable)
            })
        }
    }


    override fun layoutId(): Int = R.layout.activity_my_recite_list_layout

    override fun initData() {
    }

    override fun createObserver() {
    }
}
