/*
 * Fills the recommend tab from two view-model streams: recommendResponseV3 supplies the server's
 * groups and reciteListResponse supplies the user's recite lists. The groups load once in
 * initData. The recite list reloads on every resume, or is cleared without a request when login is
 * needed. myReciteList holds the last list shown, which serves both the header count and the
 * activity the header opens.
 */
package com.cymezo.scooterrecite.ui.recommend.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseFragment
import com.cymezo.scooterrecite.model.bean.Recommend
import com.cymezo.scooterrecite.model.bean.RecommendDetail
import com.cymezo.scooterrecite.ui.home.viewmodel.RecommendViewModel
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.recommend.activity.MyReciteListActivity
import com.cymezo.scooterrecite.ui.recommend.activity.RecommendGroupListActivity
import com.cymezo.scooterrecite.ui.recommend.activity.RecommendGuShiActivity
import com.cymezo.scooterrecite.ui.recommend.activity.RecommendListActivity
import com.cymezo.scooterrecite.ui.recommend.adapter.MyReciteListTopGroupAdapter
import com.cymezo.scooterrecite.util.ScooterUtil

/**
 * The home tab's recommend page: the user's recite list (opens MyReciteListActivity), the poem
 * collections (RecommendGuShiActivity) and the recommended groups from the server, each opening
 * its lists (RecommendGroupListActivity).
 */
class RecommendFragment : BaseFragment<RecommendViewModel>() {

    /**
     * Both adapters are created on first use in initView: groupAdapter shows Recommend groups and
     * myListAdapter shows the user's recite lists.
     */
    private val groupAdapter by lazy { RecommendGroupAdapter() }
    private val myListAdapter by lazy { MyReciteListTopGroupAdapter() }
    /**
     * The last recite list shown, which the header click passes whole to MyReciteListActivity.
     * showMyReciteList sets both this field and myListAdapter, so the two always match.
     */
    private var myReciteList: List<RecommendDetail> = emptyList()

    override fun layoutId(): Int = R.layout.fragment_recommend_layout

    override fun initView(savedInstanceState: Bundle?) {
        val view = requireView()
        view.findViewById<RecyclerView>(R.id.recyclerview).adapter = groupAdapter
        groupAdapter.setOnItemClickListener { _, _, position ->
            RecommendGroupListActivity.actionStart(requireContext(), groupAdapter.data[position])
        }
        view.findViewById<RecyclerView>(R.id.myReciteRecyclerview).adapter = myListAdapter
        myListAdapter.setOnItemClickListener { _, _, position ->
            RecommendListActivity.actionStart(requireContext(), myListAdapter.data[position])
        }
        // The login check runs at tap time, so a user who has logged out since the page loaded is
        // sent to the login screen instead.
        view.findViewById<View>(R.id.myReciteListTv).setOnClickListener {
            if (ScooterUtil.isNeedLogin()) {
                QuickLoginActivity.actionStart(requireContext())
            } else {
                MyReciteListActivity.actionStart(requireContext(), myReciteList)
            }
        }
        view.findViewById<View>(R.id.gushiTv).setOnClickListener {
            startActivity(Intent(requireContext(), RecommendGuShiActivity::class.java))
        }
    }

    override fun createObserver() {
        viewModel.recommendResponseV3.observe(viewLifecycleOwner) {
            groupAdapter.setList(it.data)
        }
        // Only status types 4 and 5 change the list; other states keep the list already shown. A
        // null body or a null recite_list becomes an empty list, so the header then shows (0).
        viewModel.reciteListResponse.observe(viewLifecycleOwner) { state ->
            if (state.statusType == 4 || state.statusType == 5) {
                myReciteList = state.data?.recite_list.orEmpty()
                showMyReciteList()
            }
        }
    }

    /**
     * Only the groups load here; the recite list is requested in onResume.
     */
    override fun initData() {
        viewModel.getRecommendInfo()
    }

    override fun onResume() {
        super.onResume()
        // Clearing locally avoids a request and keeps a previous account's lists off the screen
        // after logout.
        if (ScooterUtil.isNeedLogin()) {
            myReciteList = emptyList()
            showMyReciteList()
        } else {
            viewModel.getReciteList()
        }
    }

    private fun showMyReciteList() {
        // Example: three lists give a header ending in (3), and all three rows go to the top
        // adapter.
        requireView().findViewById<TextView>(R.id.myReciteListTv).text = "我的背诵清单(${myReciteList.size})"
        myListAdapter.setList(myReciteList)
    }

    /** The recommended groups by name. */
    private class RecommendGroupAdapter : BaseQuickAdapter<Recommend, BaseViewHolder>(R.layout.item_recommend_group_layout) {
        override fun convert(holder: BaseViewHolder, item: Recommend) {
            holder.setText(R.id.titleTv, item.name)
        }
    }
}
