/*
 * The fragment shows the user's profile, VIP membership status, study statistics and a weekly
 * summary card, and sends taps to other screens. On each resume it picks a branch: without login
 * it resets the header to a placeholder state and hides the statistics; with login it asks the two
 * view models to refresh user info, VIP info and the weekly summary. The observers registered in
 * createObserver receive those results and redraw the views. A login-status bus event refreshes
 * VIP info at once and re-fetches user info one second later through the main-thread handler set
 * up in initView. Most click handlers send a tracking event and then open either the login screen
 * or the target activity.
 */
package com.cymezo.scooterrecite.ui.me.fragment

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import cody.bus.ElegantBus
import cody.bus.ObserverWrapper
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.cymezo.baselib.ext.startActivity
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseFragment
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.LoginResponse
import com.cymezo.scooterrecite.model.bean.WeeklySummaryResponse
import com.cymezo.scooterrecite.ui.home.activity.ShareForVip10DaysActivtiy
import com.cymezo.scooterrecite.ui.home.dialog.CustomerDialog
import com.cymezo.scooterrecite.ui.me.activity.AchievementActivity
import com.cymezo.scooterrecite.ui.me.activity.CalenderActivity
import com.cymezo.scooterrecite.ui.me.activity.ExChangeCodeActivity
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.me.activity.SettingActivity
import com.cymezo.scooterrecite.ui.me.activity.UpdateUserInfoActivity
import com.cymezo.scooterrecite.ui.me.dialog.ShareWeeklySummaryDialog
import com.cymezo.scooterrecite.ui.me.viewmodel.MeViewModel
import com.cymezo.scooterrecite.ui.me.viewmodel.UpdateUserInfoViewModel
import com.cymezo.scooterrecite.ui.recite.activity.ReciteHistoryActivity
import com.cymezo.scooterrecite.ui.vipmall.activity.VipMallActivity
import com.cymezo.scooterrecite.uixx.home.activity.XiaoxueHomeActivityV2
import com.cymezo.scooterrecite.util.APKUtil
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.MySpanUtils
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.util.trackEvent
import com.cymezo.scooterrecite.util.track
import com.lxj.xpopup.XPopup
import java.text.SimpleDateFormat
import kotlin.math.ceil

class MeFragment : BaseFragment<MeViewModel>() {

    /**
     * Read by onCustomerClick to choose the CustomerDialog argument. Inside this class it is only
     * ever set to true, by onFeedbackFlagChanged, so once set it stays true for the fragment's
     * life.
     */
    var isShowFeedback = false

    /**
     * Null until initView assigns it. The login-status observer calls it through "?.", so while it
     * is null the delayed user-info fetch is simply skipped.
     */
    var handle: Handler? = null

    /**
     * A second view model, scoped to this fragment by viewModels(). It supplies the user info,
     * while the inherited viewModel handles VIP, weekly summary and feedback state.
     */
    val mUserInfoViewmodel: UpdateUserInfoViewModel by viewModels()

    /**
     * Passed as the page argument of every trackEvent call in the click handlers.
     */
    private val pageName = "我的页"

    override fun layoutId(): Int = R.layout.me_activity_layout

    /**
     * 初始化数据
     */
    override fun initData() {
    }

    /**
     * Runs on every return to this page, so a login or profile change made in another screen is
     * picked up here and not only when the view is created.
     */
    override fun onResume() {
        super.onResume()

        // The logged-out branch sets every header widget back by hand, because an earlier
        // logged-in visit may have filled them with user data.
        if (ScooterUtil.isNeedLogin()) {
            requireView().findViewById<TextView>(R.id.leftUserNameTv).text = "未登录"
            requireView().findViewById<MaterialButton>(R.id.vipExpTimeTv).text = "未开通会员"
            requireView().findViewById<MaterialButton>(R.id.vipExpTimeTv).setTextColor(
                ContextCompat.getColor(requireActivity(), R.color.searchTextColor)
            )
            requireView().findViewById<MaterialButton>(R.id.goVipMallBtn).text = "立即开通"
            requireView().findViewById<MaterialButton>(R.id.vipExpTimeTv).backgroundTintList = (
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.greylight
                        )
                    )
                    )
            requireView().findViewById<MaterialButton>(R.id.vipExpTimeTv).icon = ContextCompat.getDrawable(
                requireActivity(),
                R.mipmap.vip_disable
            )
            Glide.with(this)
                .load(R.mipmap.head_default)
                .into(requireView().findViewById<ImageView>(R.id.leftUserHeadImg))
            requireView().findViewById<ConstraintLayout>(R.id.weeklyLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.reciteDataLayout).visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.achievementTv).visibility = View.GONE
        } else {
            // Only starts the requests. Their results reach the screen through the observers in
            // createObserver, not through return values here.
            mUserInfoViewmodel.fetchUserInfo()
            viewModel.refreshVipInfo()
            viewModel.refreshWeeklySummary()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        mUserInfoViewmodel.getUserInfo().observe(this) {
            onUserInfoChanged(it)
        }
        viewModel.weeklySummary.observe(this) {
            updateWeeklySummary(it)
        }
        viewModel.receiveVip.observe(this) {
            updateReceiveVipState(it)
        }
        // Only a true value on the "changeLoginStatus" channel is acted on; false or null is
        // ignored. VIP info refreshes at once, and user info is fetched 1000 ms later on the
        // main-thread handler.
        ElegantBus.getDefault("changeLoginStatus", Boolean::class.java).observe(this@MeFragment, object : ObserverWrapper<Boolean?>() {
            override fun onChanged(t: Boolean?) {
                if (t == true) {
                    viewModel.refreshVipInfo()
                    handle?.postDelayed({ mUserInfoViewmodel.fetchUserInfo() }, 1000)
                }
            }
        })
        viewModel.feedbackFlag.observe(this) {
            onFeedbackFlagChanged(it)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // On Hisense builds the membership, sharing, rating, weekly-share and achievement entries
        // are hidden before any listeners are attached.
        if (ScooterUtil.isHisense()) {
            // 隐藏立即开通、分享有好礼、去好评
            requireView().findViewById<ConstraintLayout>(R.id.vipMallLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.shareLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.haopingLayout).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.shareWeeklyBtn).visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.achievementTv).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.openChildModeBtn).setOnClickListener { onChildModeClick(it) }
        requireView().findViewById<TextView>(R.id.leftUserNameTv).setOnClickListener { onNicknameClick(it) }
        requireView().findViewById<ImageView>(R.id.leftUserHeadImg).setOnClickListener { onHeadClick(it) }
        requireView().findViewById<ConstraintLayout>(R.id.vipMallLayout)
            .setOnClickListener { onVipMallClick(it) }
        requireView().findViewById<LinearLayout>(R.id.settingLayout).setOnClickListener { onSettingClick(it) }
        requireView().findViewById<ConstraintLayout>(R.id.reciteRecordLayout)
            .setOnClickListener { onReciteRecordClick(it) }
        requireView().findViewById<LinearLayout>(R.id.customerLayout).setOnClickListener { onCustomerClick(it) }
        requireView().findViewById<LinearLayout>(R.id.shareLayout).setOnClickListener { onInviteFriendClick(it) }
        requireView().findViewById<LinearLayout>(R.id.exchangeCodeLayout)
            .setOnClickListener { onExchangeCodeClick(it) }
        requireView().findViewById<MaterialButton>(R.id.achievementTv)
            .setOnClickListener { onAchievementClick(it) }
        requireView().findViewById<ConstraintLayout>(R.id.attendanceLayout)
            .setOnClickListener { onAttendanceClick(it) }
        requireView().findViewById<ImageView>(R.id.shareWeeklyBtn).setOnClickListener { onShareWeeklyClick(it) }
        requireView().findViewById<LinearLayout>(R.id.haopingLayout).setOnClickListener { onPraiseClick(it) }

        viewModel.loadMeData()

        // Bound to the main looper, so the delayed fetch posted by the login observer runs on the
        // UI thread.
        handle = Handler(Looper.getMainLooper())
    }

    @SuppressLint("SetTextI18n")
    private fun showUserInfo() {
        requireView().findViewById<LinearLayout>(R.id.reciteDataLayout).visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.achievementTv).visibility = View.VISIBLE
        val userInfo = CacheUtil.getUserInfo()
        requireView().findViewById<TextView>(R.id.leftUserNameTv).text = userInfo?.nickname
        // The avatar path is appended to Config.BASE_URL. If the Glide load fails, the error
        // placeholder puts the default head image in its place.
        val avatarUrl = Config.BASE_URL + CacheUtil.getUserInfo()?.avatar
        // The badge tint is set to one fixed color whatever the membership state. Only the text,
        // icon and text color change below.
        requireView().findViewById<MaterialButton>(R.id.vipExpTimeTv).backgroundTintList = (ColorStateList.valueOf(
            Color.parseColor(
                "#33FFD48F"
            )
        ))
        Glide.with(this)
            .load(avatarUrl)
            .error(R.mipmap.head_default)
            .into(requireView().findViewById<ImageView>(R.id.leftUserHeadImg))
        val nowTime = TimeUtils.millis2Date(System.currentTimeMillis())

        val expireTime = userInfo?.vip_exp_time
        // vip_exp_time is a seconds string, possibly with a fractional part. The part after "." is
        // dropped, then the rest is scaled to milliseconds. Example: "1700000000.5" becomes
        // 1700000000000.
        // A missing or unreadable expiry counts as no membership (time 0).
        val expireMs = expireTime?.substringBefore(".")?.toLongOrNull()?.times(1000) ?: 0L
        val expDate = TimeUtils.millis2Date(expireMs)
        // 会员剩余天数
        val vipExpDay = Math.ceil((expDate.time - nowTime.time) / (1000 * 60 * 60 * 24.0))
            .toInt()
        if (vipExpDay > 0) {
            requireView().findViewById<MaterialButton>(R.id.vipExpTimeTv).setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.normalTextColor
                )
            )
            requireView().findViewById<MaterialButton>(R.id.vipExpTimeTv).icon = ContextCompat.getDrawable(
                requireActivity(),
                R.mipmap.vip
            )
            MySpanUtils.with(requireView().findViewById<TextView>(R.id.vipExpTimeTv))
                .append("会员有效期剩")
                .append(vipExpDay.toString())
                .setForegroundColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent2))
                .append("天")
                .create()
            requireView().findViewById<MaterialButton>(R.id.goVipMallBtn).text = "立即续费"
        } else {
            requireView().findViewById<MaterialButton>(R.id.vipExpTimeTv).icon = ContextCompat.getDrawable(
                requireActivity(),
                R.mipmap.vip_disable
            )
            requireView().findViewById<MaterialButton>(R.id.vipExpTimeTv).text = "未开通会员"
            requireView().findViewById<MaterialButton>(R.id.vipExpTimeTv).setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.searchTextColor
                )
            )
            requireView().findViewById<MaterialButton>(R.id.goVipMallBtn).text = "立即开通"
        }
        // Checked after the day branch, so for vip_type 9 the "终身会员" label and the "∞" days
        // replace whatever that branch wrote. The icon and text color that branch set stay as they
        // are.
        if (userInfo!!.vip_type == 9) {
            requireView().findViewById<MaterialButton>(R.id.goVipMallBtn).text = "终身会员"
            MySpanUtils.with(requireView().findViewById<TextView>(R.id.vipExpTimeTv))
                .append("会员有效期剩")
                .append("∞")
                .setForegroundColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent2))
                .append("天")
                .create()
        }
        requireView().findViewById<MaterialButton>(R.id.achievementTv).text =
            userInfo.achievement_count.toString() + "勋章"
        requireView().findViewById<TextView>(R.id.attendanceDaysTv).text =
            userInfo.accruing_attendance_days.toString()
        requireView().findViewById<TextView>(R.id.reciteSecondsTv).text =
            "背诵时长 " + ceil((userInfo.accruing_recite_seconds / 60.0)).toInt() + " 分钟"
        requireView().findViewById<TextView>(R.id.recordCountTv).text =
            userInfo.record_count.toString()
        // A last_recite_time of 0.0 is treated as never having recited, and the label is hidden.
        if (userInfo.last_recite_time == 0.0) {
            requireView().findViewById<TextView>(R.id.lastReciteTimeTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.lastReciteTimeTv).visibility = View.VISIBLE
            // last_recite_time is in seconds and is scaled to milliseconds. Days ago are rounded
            // up, so ten minutes ago shows 1 day and 2.2 days ago shows 3.
            val lastDate = TimeUtils.millis2Date((userInfo.last_recite_time * 1000).toLong())
            val lastReciteDay = Math.ceil((nowTime.time - lastDate.time) / (1000 * 60 * 60 * 24.0))
                .toInt()
            requireView().findViewById<TextView>(R.id.lastReciteTimeTv).text = "上次背诵 " + lastReciteDay.toString() + " 天前"
        }
    }

    /**
     * The emitted value goes unused. showUserInfo reads the cached user again.
     */
    private fun onUserInfoChanged(userInfo: LoginResponse) {
        showUserInfo()
    }

    private fun updateReceiveVipState(canReceive: Boolean) {
        if (canReceive) {
            requireView().findViewById<TextView>(R.id.tvReceiveVip).visibility = View.VISIBLE
            // Stores whether the receive-VIP label is shown as 1 or 0 in CacheUtil.getSecondShare(), so
            // other screens can read the same state.
            CacheUtil.setSecondShare(1)
        } else {
            requireView().findViewById<TextView>(R.id.tvReceiveVip).visibility = View.GONE
            CacheUtil.setSecondShare(0)
        }
    }

    /**
     * begin_day and end_day are seconds. They are scaled to milliseconds and formatted as
     * month.day, so a week shows as something like "03.04-03.10". A response that isn't successful
     * hides the whole card.
     */
    private fun updateWeeklySummary(summary: WeeklySummaryResponse) {
        val fm = SimpleDateFormat("MM.dd")
        if (summary.isSuccess) {
            requireView().findViewById<ConstraintLayout>(R.id.weeklyLayout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.weeklySummaryTv)
                .text = summary.week_summary.pre_summary + "，" + summary.week_summary.summary
            val beginDate = fm.format(TimeUtils.millis2Date(summary.week_summary.begin_day.toLong() * 1000))
            val endDate = fm.format(TimeUtils.millis2Date(summary.week_summary.end_day.toLong() * 1000))
            requireView().findViewById<MaterialButton>(R.id.weeklyDateTv).text =
                "$beginDate-$endDate"
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.weeklyLayout).visibility = View.GONE
        }
    }

    /**
     * A false value leaves isShowFeedback unchanged, so it never switches the feedback option back
     * off.
     */
    private fun onFeedbackFlagChanged(needFeedback: Boolean) {
        if (needFeedback) {
            isShowFeedback = true
        }
    }

    /**
     * 儿童模式
     */
    private fun onChildModeClick(view: View) {
        // Order matters: every activity is finished first, then switch status 1 is stored in
        // CacheUtil, then the child-mode home screen starts as the new task content.
        trackEvent(pageName, "开启儿童模式")
        ActivityUtils.finishAllActivities()
        CacheUtil.setSwitchStatus(1)
        activity?.startActivity<XiaoxueHomeActivityV2>()
    }

    /**
     * 修改昵称
     */
    private fun onNicknameClick(view: View) {
        trackEvent(pageName, "修改昵称")
        // Login is judged here by the absence of a cached user. Other handlers use
        // ScooterUtil.isNeedLogin() for the same decision.
        if (CacheUtil.getUserInfo() == null) {
            QuickLoginActivity.actionStart(requireActivity())
        } else {
            activity?.startActivity<UpdateUserInfoActivity>()
        }
    }

    /**
     * 打卡天数
     */
    private fun onAttendanceClick(view: View) {
        trackEvent(pageName, "打卡天数")
        activity?.startActivity<CalenderActivity>()
    }

    /**
     * 背诵周报分享
     */
    private fun onShareWeeklyClick(view: View) {
        trackEvent(pageName, "背诵周报分享")
        // Shares the last value observed on weeklySummary. If no summary has arrived yet, the tap
        // does nothing after tracking.
        val summary = viewModel.weeklySummary.value
        if (summary != null) {
            requireActivity().run {
                XPopup.Builder(this)
                    .asCustom(
                        ShareWeeklySummaryDialog(
                            this,
                            summary
                        )
                    ).show()
            }
        }
    }

    /**
     * 给个好评
     */
    private fun onPraiseClick(view: View) {
        trackEvent(pageName, "给个好评")
        APKUtil.launchAppDetail(requireContext())
    }

    /**
     * Acts only when no user is cached. For a logged-in user a tap on the avatar does nothing.
     */
    private fun onHeadClick(view: View) {
        if (CacheUtil.getUserInfo() == null) {
            QuickLoginActivity.actionStart(requireActivity())
        }
    }

    /**
     * 立即开通
     */
    private fun onVipMallClick(view: View) {
        trackEvent(pageName, "立即开通")
        // Lifetime members (vip_type 9) get a toast instead of the mall. The "vip" event below is
        // tracked in both cases.
        if (CacheUtil.getUserInfo()?.vip_type == 9) {
            "您已经是终身会员了哦！".toast()
        } else {
            VipMallActivity.actionStart(requireActivity())
        }
        "vip".track()
    }

    /**
     * 设置
     */
    private fun onSettingClick(view: View) {
        trackEvent(pageName, "设置")
        activity?.startActivity<SettingActivity>()
        "setup".track()
    }

    /**
     * 背诵记录
     */
    private fun onReciteRecordClick(view: View) {
        trackEvent(pageName, "背诵记录")
        // Without a cached user the tap opens quick login instead of the history. The
        // "myrecitationrecord" event is tracked either way.
        if (CacheUtil.getUserInfo() != null) {
            activity?.startActivity<ReciteHistoryActivity>()
        } else {
            QuickLoginActivity.actionStart(requireContext())
        }
        "myrecitationrecord".track()
    }

    /**
     * 联系客服
     */
    private fun onCustomerClick(view: View) {
        trackEvent(pageName, "联系客服")
        // Hisense builds always pass false to CustomerDialog. Other builds pass the feedback flag
        // collected from viewModel.feedbackFlag.
        if (ScooterUtil.isHisense()) {
            requireActivity().run {
                XPopup.Builder(this)
                    .asCustom(
                        CustomerDialog(
                            this,
                            false
                        )
                    ).show()
            }
        } else {
            requireActivity().run {
                XPopup.Builder(this)
                    .asCustom(
                        CustomerDialog(
                            this,
                            isShowFeedback
                        )
                    ).show()
            }
        }
        "Contactcustomerservice".track()
    }

    /**
     * 邀请好友
     */
    private fun onInviteFriendClick(view: View) {
        trackEvent(pageName, "邀请好友")
        // Uses ScooterUtil.isNeedLogin() as the gate, so a user who needs to log in goes to quick
        // login rather than the share screen.
        if (ScooterUtil.isNeedLogin()) {
            QuickLoginActivity.actionStart(requireContext())
        } else {
            activity?.startActivity<ShareForVip10DaysActivtiy>()
        }
    }

    /**
     * 兑换码
     */
    private fun onExchangeCodeClick(view: View) {
        trackEvent(pageName, "兑换码")
        // Same login gate as the invite handler. The "Exchangecode" event is tracked whichever
        // screen opens.
        if (ScooterUtil.isNeedLogin()) {
            QuickLoginActivity.actionStart(requireContext())
        } else {
            activity?.startActivity<ExChangeCodeActivity>()
        }
        "Exchangecode".track()
    }

    /**
     * No tracking and no login check. The button is hidden in the logged-out branch of onResume
     * and shown again by showUserInfo.
     */
    private fun onAchievementClick(view: View) {
        activity?.startActivity<AchievementActivity>()
    }
}
