/*
 * Shows a promotion details page where each of four clickable views logs an event under pageName
 * through trackEvent before acting. Back closes the page, the rule text opens ActivityRuleDialog
 * in an XPopup, and each buy image opens VipMallActivity with a different integer argument.
 * initData and createObserver are empty, so the page loads and observes nothing.
 */
package com.cymezo.scooterrecite.ui.home.activity

import android.os.Bundle
import android.view.View
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.ui.home.dialog.ActivityRuleDialog
import com.cymezo.scooterrecite.ui.vipmall.activity.VipMallActivity
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_activity_layout.*

class ActivityActivity : BaseActivity<BaseViewModel>() {

    override fun layoutId(): Int = R.layout.activity_activity_layout

    // Passed as the first argument of every trackEvent call here, so all clicks on this page are
    // logged under one name.
    val pageName: String = "双11活动详情页"

    override fun initView(savedInstanceState: Bundle?) {
        backImg.setOnClickListener { onBackClick(it) }
        ruleTv.setOnClickListener { onRuleClick(it) }
        buyNow1Img.setOnClickListener { onBuyTwoYearVipClick(it) }
        buyNow2Img.setOnClickListener { onBuyThreeYearVipClick(it) }
    }

    override fun initData() {

    }

    /**点击返回 */
    private fun onBackClick(view: View) {
        trackEvent(pageName, "返回")
        finish()
    }

    /**查看活动规则 */
    private fun onRuleClick(view: View) {
        trackEvent(pageName, "活动规则")
        XPopup.Builder(this).asCustom(ActivityRuleDialog(this)).show()
    }

    /**点击购买2年会员卡 */
    private fun onBuyTwoYearVipClick(view: View) {
        trackEvent(pageName, "2年VIP会员卡立即购买")
        VipMallActivity.actionStart(this, 9)
    }

    /**点击购买3年会员卡 */
    private fun onBuyThreeYearVipClick(view: View) {
        trackEvent(pageName, "3年VIP会员卡立即购买")
        VipMallActivity.actionStart(this, 8)
    }

    override fun createObserver() {

    }
}
