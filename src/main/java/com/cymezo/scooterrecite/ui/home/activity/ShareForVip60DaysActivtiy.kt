/*
 * Shows an invite-friends campaign screen where three new users joining unlock a free membership.
 * initView wires the click handlers, fills the invite list with three empty InvitedUsers slots and
 * shows a fixed 0/3 progress. onResume asks the VipViewModel for invite info when the user is
 * logged in, and the inviteInfo observer rewrites the progress text, slots and button label
 * through refreshData. The main button claims the reward via getVip when exactly three users are
 * invited, and that claim's result triggers another getInviteInfo. Otherwise the button opens
 * login, a share dialog or a step dialog, depending on login and cached VIP state.
 */
package com.cymezo.scooterrecite.ui.home.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.GetVipResponse
import com.cymezo.scooterrecite.model.bean.InviteInfoResponse
import com.cymezo.scooterrecite.model.bean.InvitedUsers
import com.cymezo.scooterrecite.ui.home.adapter.InviteUserAdapter
import com.cymezo.scooterrecite.ui.home.adapter.VipRecord3Adapter
import com.cymezo.scooterrecite.ui.home.dialog.ActivityStepDialog
import com.cymezo.scooterrecite.ui.home.dialog.ShareForVipDialog
import com.cymezo.scooterrecite.ui.home.dialog.ShareForVipRuleDialog
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.me.viewmodel.VipViewModel
import com.cymezo.scooterrecite.ui.vipmall.activity.VipMallActivity
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.MySpanUtils
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.ShareUtil
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.XPopup

class ShareForVip60DaysActivtiy : BaseActivity<VipViewModel>() {

    companion object {

        /**
         * Starts the screen with a plain Intent carrying no extras, and nothing here reads any.
         */
        fun actionStart(context: Context) {
            context.startActivity(Intent(context, ShareForVip60DaysActivtiy::class.java))
        }
    }

    override fun layoutId(): Int  = R.layout.vip_60_days_activity_layout

    override fun initView(savedInstanceState: Bundle?) {
        // Light status bar mode gives dark icons, which stay readable over the transparent bar
        // color set next.
        BarUtils.setStatusBarLightMode(this@ShareForVip60DaysActivtiy, true)
        BarUtils.setStatusBarColor(this@ShareForVip60DaysActivtiy, ContextCompat.getColor(this, R.color.transparent))

        findViewById<ImageView>(R.id.backImg)
            .setOnClickListener { view: View ->
                onBackClick(view)
            }
        findViewById<TextView>(R.id.ruleTv)
            .setOnClickListener { view: View ->
                onRuleClick(view)
            }

        findViewById<RecyclerView>(R.id.inviteUserRecyclerview)
            .adapter = mUserAdapter
        // Three blank placeholders make the list show three empty slots before any invite data
        // arrives; refreshData later rebuilds the same three-slot layout.
        inviteUsers.add(InvitedUsers())
        inviteUsers.add(InvitedUsers())
        inviteUsers.add(InvitedUsers())
        mUserAdapter.setList(inviteUsers)

        findViewById<RecyclerView>(R.id.vipRecordRecyclerView)
            .adapter = mVipRecordAdapter
        // The record adapter shows this empty layout while it has no items, and no code in this
        // file gives it a list.
        mVipRecordAdapter.setEmptyView(R.layout.vip_record_empty_layout)

        MySpanUtils.with(findViewById(R.id.tipsTv))
            .append("仅需")
            .append("3")
            .setForegroundColor(ContextCompat.getColor(this, R.color.textErrorColor))
            .append("位新用户来背诵，即可免费领取会员")
            .create()
        findViewById<TextView>(R.id.goVipBtn)
            .setOnClickListener { view: View ->
                onGoVipClick(view)
            }
        findViewById<MaterialButton>(R.id.askFriendBtn)
            .setOnClickListener { view: View ->
                onAskFriendClick(view)
            }

        // The progress starts fixed at 0/3 until refreshData replaces it with the loaded count.
        MySpanUtils.with(findViewById(R.id.progressTv))
            .append("好友加入进度")
            .append("0/3")
            .setForegroundColor(ContextCompat.getColor(this, R.color.textErrorColor))
            .append("人")
            .create()
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // Guests skip the request, so the observer never fires and the placeholders and 0/3 stay.
        // Requesting on every resume refreshes the screen after returning from login or sharing.
        if (!ScooterUtil.isNeedLogin()) {
            mViewModel.getInviteInfo()
        }
    }

    override fun createObserver() {
        mViewModel.inviteInfo.observe(this) { onInviteInfoLoaded(it) }
        // Whatever the claim returns, null included, invite info is reloaded so the slots and
        // button label follow the latest server state.
        mViewModel.getVipResponse.observe(this) { onGetVipResult(it) }
    }

    private fun onInviteInfoLoaded(inviteInfo: InviteInfoResponse?) {
        inviteInfo?.let {
            refreshData(it)
        }
    }

    private fun onGetVipResult(response: GetVipResponse?) {
        mViewModel.getInviteInfo()
    }

    private val mUserAdapter: InviteUserAdapter by lazy { InviteUserAdapter() }
    /**
     * Shared by initView and refreshData; refreshData clears and refills it before handing it to
     * the adapter again.
     */
    private var inviteUsers = mutableListOf<InvitedUsers>()

    private val mVipRecordAdapter: VipRecord3Adapter by lazy { VipRecord3Adapter() }

    /**
     * Used as the page name in every trackEvent call in this class.
     */
    private val pageName = "邀请好友"

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onRuleClick(view: View) {
        trackEvent(pageName, "活动规则")
        XPopup.Builder(this@ShareForVip60DaysActivtiy)
            .asCustom(ShareForVipRuleDialog(this))
            .show()
    }

    private fun onGoVipClick(view: View) {
        VipMallActivity.actionStart(this)
        trackEvent(pageName, "升级年卡")
    }

    private fun onAskFriendClick(view: View) {
        val inviteInfo = mViewModel.inviteInfo.value
        // Only exactly three invited users counts as full; missing info or a null list compares
        // null with 3 and gives false, and four users give false too.
        val full = inviteInfo?.invited_users?.size == 3
        if (full) {
            // The claim returns before tracking and the login check, so a claim records no invite
            // event.
            mViewModel.getVip()
            return
        }

        trackEvent(pageName, "邀请好友")
        if (ScooterUtil.isNeedLogin()) {
            QuickLoginActivity.actionStart(this)
            return
        }
        // vip_exp_time is parsed as whole seconds after dropping everything from the first dot,
        // then scaled to milliseconds, e.g. "12.5" becomes 12 and then 12000.
        var expTime = CacheUtil.getUserInfo()
            ?.vip_exp_time
            ?.substringBefore(".")
            ?.toLong()
            ?.times(1000)
        // The user counts as VIP only while the expiry in milliseconds is later than the current
        // time.
        val isVip = expTime!! > System.currentTimeMillis()
        // the VIP type is only consulted for users whose VIP has not expired
        if (isVip && CacheUtil.getUserInfo()?.vip_type!! >= 3) {
            // The share dialog's share button is routed to shareInvite.
            XPopup.Builder(this@ShareForVip60DaysActivtiy)
                .asCustom(ShareForVipDialog(this).apply {
                    setOnShareClickListener {
                        shareInvite()
                    }
                })
                .show()
        } else {
            // Users who are not VIP, or whose vip_type is below 3, get the step dialog, which has
            // no share hook here.
            XPopup.Builder(this@ShareForVip60DaysActivtiy)
                .asCustom(ActivityStepDialog(this))
                .show()
        }
    }

    private fun shareInvite() {

        val inviteInfo = mViewModel.inviteInfo.value
        // If no invite info has loaded yet, the null inviter_id turns into the text "null" through
        // Kotlin's nullable toString.
        ShareUtil.shareAppForVip(this, inviteInfo?.inviter_id.toString())
    }


    @SuppressLint("SetTextI18n")
    private fun refreshData(data: InviteInfoResponse) {
        // The count comes from the response's list; a null list renders through the string
        // template as "null/3".
        MySpanUtils.with(findViewById(R.id.progressTv))
            .append("好友加入进度")
            .append("${data.invited_users?.size}/3")
            .setForegroundColor(ContextCompat.getColor(this, R.color.textErrorColor))
            .append("人")
            .create()
        // three empty slots, replaced in order by the users invited so far
        inviteUsers.clear()
        inviteUsers.add(InvitedUsers())
        inviteUsers.add(InvitedUsers())
        inviteUsers.add(InvitedUsers())
        // For example, with invited users A and B, slots 0 and 1 are replaced and the list becomes
        // [A, B, empty].
        var idx = 0
        // Each invited user replaces the placeholder at its index, so up to three users fill slots
        // 0..2 and the rest stay empty; a fourth user is added past the placeholders and the list
        // grows to four.
        data.invited_users?.forEach { item ->
            if (idx < inviteUsers.size) inviteUsers.removeAt(idx)
            inviteUsers.add(idx, item)
            idx += 1
        }
        mUserAdapter.setList(inviteUsers)

        // This reads the LiveData's current value, which is the same response passed in as data
        // when called from the observer.
        val inviteInfo = mViewModel.inviteInfo.value
        // The label uses the same exactly-three rule as onAskFriendClick, so the claim text
        // appears only when tapping will call getVip.
        val full = inviteInfo?.invited_users?.size == 3
        if (full) {
            findViewById<MaterialButton>(R.id.askFriendBtn).setText("免费领取60天会员")
        } else {
            findViewById<MaterialButton>(R.id.askFriendBtn).setText("喊好友，马上领会员")
        }
    }

}
