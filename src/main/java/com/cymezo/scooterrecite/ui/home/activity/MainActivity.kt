/*
 * Hosts the app's four main tabs (home, plan, review, me) under a bottom navigation bar and reacts
 * to app-wide events and view-model results with popups. Tab selection goes through
 * switchFragment, which creates each fragment on first use and afterwards only hides and shows the
 * existing ones. initData starts the review-plan, update-check and version requests, and the
 * observers registered in createObserver turn their results into the review badge count, an update
 * dialog, coupon, achievement and activity dialogs, and returning-user rewards. Bus events for
 * login changes, plan creation and new-user gifts are observed from initView, bound to this
 * activity's lifecycle.
 */
package com.cymezo.scooterrecite.ui.home.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import cody.bus.ElegantBus
import cody.bus.ObserverWrapper
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FragmentUtils
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.navigation.NavigationBarView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.Chapter
import com.cymezo.scooterrecite.model.bean.ReviewPlanResponse
import com.cymezo.scooterrecite.model.bean.VersionInfo
import com.cymezo.scooterrecite.ui.home.dialog.AchievementDialog
import com.cymezo.scooterrecite.ui.home.dialog.ActivityDialog
import com.cymezo.scooterrecite.ui.home.dialog.CouponDialog
import com.cymezo.scooterrecite.ui.home.dialog.FleybackRewardDialog
import com.cymezo.scooterrecite.ui.home.dialog.PunchCardTipsDialog
import com.cymezo.scooterrecite.ui.home.dialog.ReceivedVipDialog
import com.cymezo.scooterrecite.ui.home.dialog.UpdateVersionDialog
import com.cymezo.scooterrecite.ui.home.fragment.HomeFragment
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.me.fragment.MeFragment
import com.cymezo.scooterrecite.ui.plan.fragment.PlanFragment
import com.cymezo.scooterrecite.ui.review.adapter.ReviewAdapter
import com.cymezo.scooterrecite.ui.review.fragment.ReviewFragment
import com.cymezo.scooterrecite.ui.review.viewmodel.ReviewViewModel
import com.cymezo.scooterrecite.util.APKUtil
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.guardAgainstHijack
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.util.trackEvent
import com.cymezo.scooterrecite.viewmodel.MainViewModel
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.nav_badge.*

class MainActivity : BaseActivity<MainViewModel>() {

    companion object {
        /**
         * Starts this activity with a plain explicit intent and no extras; when the caller is not
         * an Activity, the platform needs FLAG_ACTIVITY_NEW_TASK, which is not added here.
         */
        fun actionStart(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Each tab fragment stays null until its tab is first shown, then keeps the same instance for
    // the activity's life.
    private var homeFragment: HomeFragment? = null
    private var meFragment: MeFragment? = null
    private var planFragment: PlanFragment? = null
    // Scoped to this activity; its reviewPlanResponse drives the unreviewed-count badge on the
    // review tab.
    val mReviewViewModel: ReviewViewModel by viewModels()
    private var reviewFragment: ReviewFragment? = null

    // Time of the last back press that only showed the exit hint; 0 means none yet, so the first
    // press never exits.
    private var exitTime: Long = 0
    private val TIME_EXIT = 2000

    // Used as the page argument when tab switches are tracked.
    val pageName: String = "首页"

    override fun initData() {
        // Each of these requests answers through a LiveData observed in createObserver: the review
        // plan feeds the badge, the version request feeds showUpdateDialog.
        mReviewViewModel.getReviewPlan()
        viewModel.updateQuery(APKUtil.getVerName(this).toString(), 1)
        viewModel.getNewVersion()
    }

    fun initEvent() {

    }

    @SuppressLint("RtlHardcoded")
    override fun initView(savedInstanceState: Bundle?) {

        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
        BarUtils.setStatusBarLightMode(this, true)

        // A null tint list lets the menu icons keep their own drawable colours instead of a
        // uniform tint.
        bottomNavigationView.itemIconTintList = null
        bottomNavigationView.labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
        // The plan tab switches the status bar to light icons, while the other tabs use dark icons
        // on the transparent bar.
        bottomNavigationView.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.pageHome -> {
                    switchFragment(0)
                    BarUtils.setStatusBarLightMode(this, true)
                }
                R.id.pagePlan -> {
                    switchFragment(1)
                    BarUtils.setStatusBarLightMode(this, false)
                    trackEvent(pageName, "计划")
                }
                R.id.pageReview -> {
                    switchFragment(2)
                    BarUtils.setStatusBarLightMode(this, true)
                    // The review plan is fetched again on each visit to the review tab, so the
                    // badge count is refreshed too.
                    mReviewViewModel.getReviewPlan()
                    trackEvent(pageName, "复习")
                }
                R.id.pageMe -> {
                    switchFragment(3)
                    BarUtils.setStatusBarLightMode(this, true)
                    trackEvent(pageName, "我的")
                }
            }
            // Returning true marks the tapped item as selected.
            true
        }
        // Must run before anything touches unReviewNumsTv, because that view only exists once
        // nav_badge has been inflated into the review tab.
        addUnReviewBadge()
        switchFragment(0)

        ElegantBus.getDefault("changeLoginStatus", Boolean::class.java).observe(this, object : ObserverWrapper<Boolean>() {
            override fun onChanged(value: Boolean?) {
                if (value == true) {
                    val gradeInfo = CacheUtil.getGradeInfo()
                    viewModel.loadUserData()
                    viewModel.loadHomeData()
                    // Without a cached subject name and volume no speeds are asked for and the
                    // default ones stay.
                    viewModel.getTextSpeed(gradeInfo?.subject?.name ?: return, gradeInfo?.volume?.value ?: return)
                } else {
                    // Resetting to -1 makes the next onResume request the second-share value
                    // again.
                    CacheUtil.setSecondShare(-1)
                }
            }
        })

        ElegantBus.getDefault("addPlan").observe(this, object : ObserverWrapper<Any>() {
            override fun onChanged(value: Any?) {
                // Index 1 of the menu view is the plan tab; clicking it runs the selection
                // listener above, exactly as a user tap would.
                val menuView = bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
                val viewBottom = menuView.getChildAt(1) as BottomNavigationItemView
                viewBottom.performClick()
            }
        })

        ElegantBus.getDefault("newUserShowDialog", Boolean::class.java).observe(this, object : ObserverWrapper<Boolean>() {
            override fun onChanged(value: Boolean?) {
                if (value == true) {
                    XPopup.Builder(this@MainActivity)
                        .asCustom(ReceivedVipDialog(this@MainActivity))
                        .show()
                }
            }
        })

        // Hiding the tips layout here lasts only until the next onResume, which sets its
        // visibility again.
        closeTipsImg.setOnClickListener {
            tipsLayout.visibility = View.GONE
            trackEvent("领取新人福利框", "关闭")
        }

    }

    private var showShare = false

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    private fun switchFragment(index: Int) {
        // Every fragment created so far is hidden first; an index outside 0 to 3 therefore leaves
        // all of them hidden.
        meFragment?.run { FragmentUtils.hide(this) }
        reviewFragment?.run { FragmentUtils.hide(this) }
        homeFragment?.run { FragmentUtils.hide(this) }
        planFragment?.run { FragmentUtils.hide(this) }

        when (index) {
            0 -> {
                if (homeFragment == null) {
                    homeFragment = HomeFragment().apply {
                        // Added once into nav_host_fragment; later visits only show it, so its
                        // state survives tab switches.
                        FragmentUtils.add(
                            supportFragmentManager,
                            this,
                            R.id.nav_host_fragment
                        )
                    }
                }
                FragmentUtils.show(homeFragment!!)
            }
            1 -> {
                if (planFragment == null) {
                    planFragment = PlanFragment().apply {
                        FragmentUtils.add(
                            supportFragmentManager,
                            this,
                            R.id.nav_host_fragment
                        )
                    }
                }
                FragmentUtils.show(planFragment!!)
            }
            2 -> {
                if (reviewFragment == null) {
                    reviewFragment = ReviewFragment().apply {
                        FragmentUtils.add(
                            supportFragmentManager,
                            this,
                            R.id.nav_host_fragment
                        )
                    }
                }
                FragmentUtils.show(reviewFragment!!)
            }
            3 -> {
                if (meFragment == null) {
                    meFragment = MeFragment().apply {
                        FragmentUtils.add(
                            supportFragmentManager,
                            this,
                            R.id.nav_host_fragment
                        )
                    }
                }
                FragmentUtils.show(meFragment!!)
            }
        }
    }

    private fun addUnReviewBadge() {
        // Child 0 of the navigation view is its menu view, and child 2 of that is the review tab,
        // which receives the badge.
        val menuView = bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
        val viewBottom = menuView.getChildAt(2) as BottomNavigationItemView
        val badge = LayoutInflater.from(this).inflate(R.layout.nav_badge, menuView, false)
        viewBottom.addView(badge)
        // The badge starts hidden until a review plan with unreviewed chapters arrives.
        unReviewNumsTv.visibility = View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Home data is loaded on every creation, while user data is skipped when ScooterUtil's
        // device check returns true.
        viewModel.loadHomeData()
        if (!ScooterUtil.isHisense()) {
            viewModel.loadUserData()
        }
    }

    override fun onResume() {
        super.onResume()

        // showShare is only checked and cleared here, so the share toast appears at most once per
        // time it is set.
        if (showShare) {
            "分享成功快去背诵吧".toast()
            showShare = false
        }

        // The listener is attached again on every resume, each time replacing the previous one.
        goLoginBtn.setOnClickListener {
            QuickLoginActivity.actionStart(this)
            trackEvent("领取新人福利框", "去登录")
        }
        // While login is needed, the login tips are shown and the badge is hidden; the device
        // check below then overrides the tips to hidden.
        if (ScooterUtil.isNeedLogin()) {
            tipsLayout.visibility = View.VISIBLE
            unReviewNumsTv.visibility = View.INVISIBLE
        } else {
            tipsLayout.visibility = View.GONE
        }

        if (ScooterUtil.isHisense()) {
            tipsLayout.visibility = View.GONE
        }

        // -1 means no second-share value is known yet, so it is fetched.
        if (CacheUtil.getSecondShare() == -1) {
            viewModel.getSecondShare()
        }
    }

    /**
     * 防止劫持
     */
    override fun onStop() {
        // Runs before super.onStop so the check happens while the activity is still stopping.
        guardAgainstHijack(this)
        super.onStop()
    }


    override fun createObserver() {
        // One response can open several popups in turn: coupons, the first achievement, matching
        // activity dialogs and the returning-user reward.
        viewModel.activityPopResponse.observe(this) {

            if (it.coupons.isNotEmpty()) {
                XPopup.Builder(this)
                    .asCustom(CouponDialog(this, it.coupons.toList()).apply {
                        setClickListener {
                            // Tapping the coupon dialog requests the 28-day plan, whose answer
                            // arrives in the plan28Days observer below.
                            viewModel.get28plan()
                        }
                    })
                    .show()
            }

            if (it.achievements.isNotEmpty()) {
                // Only the first achievement is shown, however many the response lists.
                XPopup.Builder(this)
                    .asCustom(AchievementDialog(this, it.achievements.first()))
                    .show()
            }

            if (it.activities.isNotEmpty() && CacheUtil.isShowActivityDialog()) {
                // One dialog opens for each activity whose name matches, and only while the cache
                // flag allows activity dialogs.
                it.activities.forEach { activity ->
                    if (activity.name == "双11") {
                        XPopup.Builder(this)
                    .asCustom(ActivityDialog(this))
                            .show()
                    }
                }
            }

            flyback(it.last_days)
        }

        viewModel.plan28Days.observe(this) {
            if (it.show_banner) {
                // The cache flag is cleared right after showing, so the punch-card tips appear at
                // most once while that flag stays false.
                if (CacheUtil.isShow28plan()) {
                    XPopup.Builder(this)
                        .asCustom(PunchCardTipsDialog(this))
                        .show()
                    CacheUtil.setShow28Plan(false)
                }
            }
        }

        viewModel.updateQuery.observe(this) {
            if (it.need_update) {
            }
        }

        mReviewViewModel.reviewPlanResponse.observe(this) {
            getReviewPlanBadge(it)
        }

        viewModel.versionInfo.observe(this) {
            showUpdateDialog(it.last_version_info)
        }
    }

    private fun showUpdateDialog(versionInfo: VersionInfo) {
        // The download path sits in the app's external cache directory and is deleted first, so an
        // apk left from an earlier download is cleared even when no update is offered.
        val filePath: String =
            applicationContext.externalCacheDir.toString() + "/ScooterRecite.apk"
        APKUtil.deleteOldApk(this, filePath)
        if (APKUtil.getVersionCode(this) < versionInfo.version_code) {
            // apk_size is divided by 1024 twice and shown with an "M" suffix.
            val size = versionInfo.apk_size / 1024 / 1024
            UpdateVersionDialog(this).setApkUrl(versionInfo.apk_url)
                .setForceUpdate(versionInfo.need_update)
                .setDescription(versionInfo.description)
                .setSize("${size}M")
                .setVersionName(versionInfo.version_name)
                .setVersionCode(versionInfo.version_code)
                .setDownLoadPath(applicationContext.externalCacheDir.toString() + "/ScooterRecite.apk")
                .let {
                    // For a forced update, neither an outside tap nor the back key can dismiss the
                    // dialog.
                    XPopup.Builder(this).dismissOnTouchOutside(!versionInfo.need_update)
                        .dismissOnBackPressed(!versionInfo.need_update).asCustom(it).show()
                }
        }
    }

    // Counts every chapter across all phases and subtracts those with has_reviewed, for example
    // phases with 3 and 2 chapters and 4 reviewed give a badge of 1. It also sets itemType on the
    // response's own chapter objects, and other observers of the same response see that change.
    private fun getReviewPlanBadge(response: ReviewPlanResponse) {
        val rows = ArrayList<Chapter>()
        var countNums = 0
        var completeNums = 0
        response.plan.forEach {
            val phase = it.phase
            it.chapters.forEach { chapter ->
                countNums++
                if (chapter.has_reviewed) completeNums++
                chapter.itemType = ReviewAdapter.TYPE_REVIEW
                rows.add(chapter)
            }
            // After each phase's chapters a header entry of itemType 1 is appended, so rows
            // interleaves chapters (itemType 0) with one phase marker each.
            rows.add(Chapter(phase, ReviewAdapter.TYPE_DIVIDER))
        }
        val unReviewNums = countNums - completeNums
        // With nothing left to review, the badge is hidden rather than showing 0.
        if (unReviewNums == 0) {
            unReviewNumsTv.visibility = View.INVISIBLE
        } else {
            unReviewNumsTv.visibility = View.VISIBLE
            unReviewNumsTv.text = unReviewNums.toString()
        }
    }

    /**
     * 是否需要触发回流领取
     */
    fun flyback(days: Int) {
        if (days < 30) return
        val lastDays = days / 10 * 10
        if (days >= 60) {
            XPopup.Builder(this)
                    .asCustom(FleybackRewardDialog(this, 10, lastDays))
                    .show()
        } else if (days >= 30) {
            XPopup.Builder(this)
                    .asCustom(FleybackRewardDialog(this, 7, lastDays))
                    .show()
        }
    }

    // A second back press within TIME_EXIT milliseconds (2000) of the hint exits; otherwise the
    // hint is shown and the time is recorded. With exitTime at 0, the first press only ever shows
    // the hint.
    override fun onBackPressed() {
        if (exitTime + TIME_EXIT > System.currentTimeMillis()) {
            super.onBackPressed()
        } else {
            "再按一次退出".toast()
            exitTime = System.currentTimeMillis()
        }
    }

}
