/*
 * Builds the home tab: a three-page ViewPager2 driven by a DslTabLayout, a grade label with a
 * picker dialog and a tip, search, calendar and child-mode entry points, the user's avatar, and an
 * image banner fed by MainViewModel. initView wires the views and asks the view model for banners,
 * and createObserver routes each bannerResponse into initBanner, which fills the carousel and
 * decides where each banner tap leads. The grade cached in CacheUtil is shared state:
 * updateGradeData turns it into a text-speed request, while refreshGradeView and updateUserInfo
 * redraw the label from it on resume and on every "changeGrade" bus event. The last selected tab
 * index is also kept in CacheUtil so it is restored when the view is rebuilt.
 */
package com.cymezo.scooterrecite.ui.home.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import cody.bus.ElegantBus
import cody.bus.ObserverWrapper
import com.airbnb.lottie.LottieAnimationView
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.DslTabLayoutConfig
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.cymezo.baselib.ext.startActivity
import com.cymezo.baselib.ext.throttleClick
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseFragment
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.BannerResponse
import com.cymezo.scooterrecite.ui.common.activity.WebPageActivity
import com.cymezo.scooterrecite.ui.home.activity.ActivityActivity
import com.cymezo.scooterrecite.ui.home.activity.MainActivity
import com.cymezo.scooterrecite.ui.home.activity.SearchTextActivity
import com.cymezo.scooterrecite.ui.home.activity.ShareForVip10DaysActivtiy
import com.cymezo.scooterrecite.ui.home.activity.ShareForVip60DaysActivtiy
import com.cymezo.scooterrecite.ui.home.adapter.TabPagerAdapter
import com.cymezo.scooterrecite.ui.me.activity.CalenderActivity
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.recite.dialog.ChooseGradeDialog
import com.cymezo.scooterrecite.ui.recommend.fragment.RecommendFragment
import com.cymezo.scooterrecite.ui.userImport.fragment.ImportContentFragment
import com.cymezo.scooterrecite.uixx.home.activity.XiaoxueHomeActivityV2
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.trackEvent
import com.cymezo.scooterrecite.viewmodel.MainViewModel
import com.lxj.xpopup.XPopup
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.transformer.ScaleInTransformer

class HomeFragment : BaseFragment<MainViewModel>() {

    /**
     * Page label passed as the first argument of every trackEvent call in this fragment.
     */
    private val pageName = "首页"

    override fun layoutId(): Int = R.layout.home_fragment_layout

    override fun createObserver() {

        // Bound to viewLifecycleOwner, so emissions stop when the view is destroyed; each emission
        // rebuilds the banner adapter from scratch.
        viewModel.bannerResponse.observe(viewLifecycleOwner) {
            initBanner(it)
        }
    }

    override fun initData() {
        updateGradeData()
    }

    @SuppressLint("RtlHardcoded", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {

        // Runs first so the pager is already linked to tabLayout before the saved tab index is
        // restored further down.
        initViewPager()

        //年级修改监听
        ElegantBus.getDefault("changeGrade").observe(viewLifecycleOwner, object : ObserverWrapper<Any>() {
            override fun onChanged(value: Any?) {
                refreshGradeView()
            }
        })

        requireView().findViewById<DslTabLayout>(R.id.tabLayout).run {
            //恢复上次选中的tab
            setCurrentItem(CacheUtil.getMainTabIndex())
            configTabLayoutConfig {
                setSelector(object : com.angcyo.tablayout.DslTabLayoutConfig.ISelector {
                    override fun onSelectorConfig(
                        tabLayout: DslTabLayout,
                        config: DslTabLayoutConfig,
                        from: Int,
                        index: Int,
                        select: Boolean,
                        reselect: Boolean,
                        fromUser: Boolean
                    ) {
                        // Whatever index the selector reports is written back, so the next
                        // initView restores it through setCurrentItem above.
                        CacheUtil.setMainTabIndex(index)
                    }
                })
            }
        }

        requireView().findViewById<MaterialButton>(R.id.ll_search).run {
            setOnClickListener {
                trackEvent(pageName, "搜索")
                requireContext().startActivity<SearchTextActivity>()
            }
        }

        requireView().findViewById<MaterialButton>(R.id.openChildModeBtn).run {
            setOnClickListener {
                // All open activities are finished and the switch status is stored as 1 before
                // XiaoxueHomeActivityV2 starts, so the user lands on a fresh stack.
                com.blankj.utilcode.util.ActivityUtils.finishAllActivities()//关闭所有activity
                CacheUtil.setSwitchStatus(1)
                requireContext().startActivity<XiaoxueHomeActivityV2>()
            }
        }

        requireView().findViewById<TextView>(R.id.gradeTv).run {
            throttleClick {
                // Picking a grade in the dialog only triggers updateGradeData; the label itself is
                // redrawn by refreshGradeView on resume or a "changeGrade" event.
                XPopup.Builder(activity).asCustom(ChooseGradeDialog(requireActivity()).apply {
                    setSelectedListener(object : ChooseGradeDialog.OnGradeSelectedListener {
                        override fun onSelected() {
                            updateGradeData()
                        }
                    })
                }).show()
                // Opening the picker once hides the tip for good: it is hidden now and the flag
                // read in the tipsImg block below is cleared.
                requireView().findViewById<LottieAnimationView>(R.id.tipsImg).visibility =
                    View.GONE
                //不再显示年级修改提示
                CacheUtil.setShowChangeGradeTips(false)
                trackEvent(pageName, "切换年级")
            }
        }

        requireView().findViewById<LottieAnimationView>(R.id.tipsImg).run {

            setOnClickListener {
                // Forwards the tap to gradeTv, so the tip does whatever a tap on the grade label
                // does.
                requireView().findViewById<TextView>(R.id.gradeTv).performClick()
            }

            if (CacheUtil.isShowChangeGradeTips()) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        requireView().findViewById<ImageView>(R.id.calendarImg).run {
            setOnClickListener {
                trackEvent(pageName, "学习打卡")
                requireContext().startActivity<CalenderActivity>()
            }
        }

        // On a Hisense device the banner area is hidden and no banner request is made, so
        // initBanner is never reached from here.
        if (ScooterUtil.isHisense()) {
            requireView().findViewById<ConstraintLayout>(R.id.bannerLayout).visibility = View.GONE
        } else {
            viewModel.getBanner()
        }

    }

    override fun onResume() {
        super.onResume()
        // updateUserInfo already writes gradeTv; refreshGradeView then writes it again and also
        // updates the child-mode button.
        updateUserInfo()
        refreshGradeView()
    }

    ///初始化viewPager
    private fun initViewPager() {

        val recViewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
        // Swiping is disabled, so pages change only through tabLayout.
        recViewPager.isUserInputEnabled = false
        val list = SparseArray<Fragment>()
        list.put(0, TeachingMaterialFragment())
        list.put(1, RecommendFragment())
        list.put(2, ImportContentFragment())
        recViewPager.adapter = TabPagerAdapter(requireActivity(), list)
        // With three pages a limit of 3 keeps every page alive, since no page is more than two
        // positions from the current one.
        recViewPager.offscreenPageLimit = 3
        com.angcyo.tablayout.delegate2.ViewPager2Delegate.install(recViewPager, requireView().findViewById(R.id.tabLayout))
    }

    /**
     * Public so the grade dialog callback and initData can share the same speed refresh.
     */
    public fun updateGradeData() {

        var gradeInfo = CacheUtil.getGradeInfo()
        // Subject name and volume value must both be set in the cached grade, otherwise no
        // speeds are asked for and the default ones stay.
        viewModel.getTextSpeed(gradeInfo?.subject?.name ?: return, gradeInfo?.volume?.value ?: return)
    }

    fun initBanner(bannerResponse: BannerResponse) {

        // A failed response leaves the banner untouched, with its previous adapter if it had one.
        if (!bannerResponse.isSuccess) {
            return
        }

        requireView().findViewById<Banner<com.cymezo.scooterrecite.model.bean.Banner, BannerAdapter>>(R.id.banner).run {

            setAdapter(BannerAdapter(bannerResponse.banners))

            // Each banner named "免费送60天会员" shows the floating layout and re-binds its close and
            // open handlers; duplicates just set the same handlers again.
            for (banner in bannerResponse.banners) {
                if (banner.name == "免费送60天会员") {
                    requireView().findViewById<ConstraintLayout>(R.id.floatingActivityLayout).visibility =
                        View.VISIBLE
                    var closeImg = requireView().findViewById<ImageView>(R.id.closeFloatingActivityImg)
                    closeImg.setOnClickListener {
                        requireView().findViewById<ConstraintLayout>(R.id.floatingActivityLayout).visibility =
                            View.GONE
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.floatingActivityLayout).setOnClickListener {
                        requireContext().startActivity<ShareForVip60DaysActivtiy>()
                        trackEvent(pageName, "60天送会员浮窗")
                    }
                }
            }
            addBannerLifecycleObserver(this.context as LifecycleOwner)
            setIndicator(CircleIndicator(this.context))
            setIndicatorSelectedColor(Color.WHITE)
            setBannerRound(20.0f)
            setPageTransformer(ScaleInTransformer())
            // Routes a tap by point_to: a value starting with "http" opens WebPageActivity, "邀请好友"
            // opens QuickLoginActivity when login is needed and ShareForVip10DaysActivtiy
            // otherwise, "双11" opens ActivityActivity, and "免费送60天会员" opens
            // ShareForVip60DaysActivtiy; any other value does nothing but the tracking call. The
            // event name is the banner name plus "banner", so a banner named X is logged as
            // "Xbanner".
            setOnBannerListener { data, _ ->
                var mainBanner = data as com.cymezo.scooterrecite.model.bean.Banner
                trackEvent(pageName, "${mainBanner.name}banner")
                if (mainBanner.point_to.startsWith("http")) {
                    WebPageActivity.actionStart(context, mainBanner.point_to)
                } else if (mainBanner.point_to == "邀请好友") {
                    if (ScooterUtil.isNeedLogin()) {
                        QuickLoginActivity.actionStart(context)
                    } else
                        com.blankj.utilcode.util.ActivityUtils.startActivity(ShareForVip10DaysActivtiy::class.java)
                } else if (mainBanner.point_to == "双11") {
                    requireContext().startActivity<ActivityActivity>()
                } else if (mainBanner.point_to == "免费送60天会员") {
                    com.blankj.utilcode.util.ActivityUtils.startActivity(ShareForVip60DaysActivtiy::class.java)
                    trackEvent(pageName, "60天会员banner")
                }
            }
            // Looping is turned on and the carousel started only after adapter, indicator and
            // listener are set.
            isAutoLoop(true)
            start()
        }
    }

    /**
     * Reads the cached grade once and uses it for both the label and the child-mode button.
     */
    fun refreshGradeView() {

        var gradeInfo = CacheUtil.getGradeInfo()

        // With no grade chosen yet the placeholder stays, as in updateUserInfo.
        requireView().findViewById<TextView>(R.id.gradeTv).text =
            if (gradeInfo?.subject?.name.isNullOrEmpty()) "选择年级" else gradeInfo?.subject?.name + gradeInfo?.volume?.name

        requireView().findViewById<MaterialButton>(R.id.openChildModeBtn).run {
            // A subject value of 1 through 6 shows the button; a null grade or subject fails the
            // range check, as does any value like 0 or 7, and hides it.
            if (gradeInfo?.subject?.value in 1..6) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

    }


    @SuppressLint("SetTextI18n")
    fun updateUserInfo() {
        // With no cached user the default head image is loaded; otherwise the avatar path is
        // appended to Config.BASE_URL, falling back to the same default if loading fails.
        if (CacheUtil.getUserInfo() == null) {
            Glide.with(this)
                .load(R.mipmap.head_default)
                .into(requireView().findViewById<ImageView>(R.id.headImg))
        } else {
            Glide.with(this)
                .load("${Config.BASE_URL}${CacheUtil.getUserInfo()?.avatar}")
                .error(R.mipmap.head_default)
                .into(requireView().findViewById<ImageView>(R.id.headImg))
        }

        val gradeInfo = CacheUtil.getGradeInfo()
        // Same placeholder rule as refreshGradeView: an empty or missing subject name shows
        // "选择年级", otherwise subject name and volume name are joined with no separator.
        if (gradeInfo?.subject?.name.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.gradeTv).text = "选择年级"
        } else {
            requireView().findViewById<TextView>(R.id.gradeTv).text =
                gradeInfo?.subject?.name + gradeInfo?.volume?.name
        }

    }

    /**
     * Loads each banner's image from Config.BASE_URL plus its image path into the holder's
     * ImageView.
     */
    class BannerAdapter(banners: List<com.cymezo.scooterrecite.model.bean.Banner>) :
        BannerImageAdapter<com.cymezo.scooterrecite.model.bean.Banner>(banners) {

        override fun onBindView(
            holder: BannerImageHolder?,
            data: com.cymezo.scooterrecite.model.bean.Banner?,
            position: Int,
            size: Int
        ) {
            // Null entries are skipped and their holder keeps whatever image it showed before.
            if (data == null) return
            Glide.with(holder!!.itemView)
                .load(Config.BASE_URL + data.image)
                .into(holder.imageView)
        }
    }

    companion object {
        fun actionStart(context: Context) {
            // HomeFragment is a tab of MainActivity, so the home screen is that activity.
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }
    }
}
