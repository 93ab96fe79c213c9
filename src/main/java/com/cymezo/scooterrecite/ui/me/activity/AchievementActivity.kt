/*
 * Shows the user's achievements in a RecyclerView. initData asks the view model to load them, and
 * the observer on achievementResponse fills the adapter. Tapping an item opens a share dialog if
 * that achievement has been earned, or shows a toast if it has not.
 */
package com.cymezo.scooterrecite.ui.me.activity

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.me.adapter.AchievementAdapter
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.me.dialog.ShareAchievementDialog
import com.cymezo.scooterrecite.ui.me.viewmodel.AchievementViewmodel
import com.cymezo.scooterrecite.util.toast
import com.lxj.xpopup.XPopup

class AchievementActivity:BaseActivity<AchievementViewmodel>(){

    private val mAdapter by lazy { AchievementAdapter() }

    override fun layoutId() = R.layout.activity_achievement_layout

    override fun initView(savedInstanceState: Bundle?) {
        BarUtils.setStatusBarColor(this@AchievementActivity,ContextCompat.getColor(this@AchievementActivity,R.color.transparent))
        BarUtils.setStatusBarLightMode(this@AchievementActivity,false)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter
        // Only items whose has_got flag is true can be shared. The dialog is given the tapped item
        // from the adapter's current list.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if(mAdapter.data[position]!!.has_got){
                XPopup.Builder(this@AchievementActivity).asCustom(ShareAchievementDialog(this@AchievementActivity,mAdapter.data[position])).show()
            }else{
                "尚未获得勋章，继续努力吧！".toast()
            }
        }
    }

    override fun initData() {
        mViewModel.getAchievement()
    }

    override fun createObserver() {
        mViewModel.achievementResponse.observe(this) {
            // setList swaps in the whole list on each response, so reloading replaces the earlier
            // items instead of appending to them.
            mAdapter.setList(it.achievements)
        }
    }

}
