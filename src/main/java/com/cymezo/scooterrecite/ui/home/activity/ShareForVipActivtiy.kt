/*
 * Shows the user's progress toward a free VIP membership earned by inviting three new users, and
 * lets them claim it or invite more. Each time the screen resumes it asks VipViewModel for invite
 * info. The inviteInfo observer redraws the progress text, the three invite slots, the claim
 * records and the main button. A getVipResponse emission triggers a fresh invite-info request, so
 * a claim feeds back into the same refresh path. Tapping the invite button opens either a share
 * dialog or a step dialog, depending on the cached user's VIP state.
 */
package com.cymezo.scooterrecite.ui.home.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.BarUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.InviteInfoResponse
import com.cymezo.scooterrecite.model.bean.InvitedUsers
import com.cymezo.scooterrecite.ui.home.adapter.InviteUserAdapter
import com.cymezo.scooterrecite.ui.home.adapter.VipRecord3Adapter
import com.cymezo.scooterrecite.ui.home.dialog.ActivityStepDialog
import com.cymezo.scooterrecite.ui.home.dialog.ShareForVipDialog
import com.cymezo.scooterrecite.ui.me.viewmodel.VipViewModel
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.MySpanUtils
import com.cymezo.scooterrecite.util.ShareUtil
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.vip_activity_layout.*

class ShareForVipActivtiy : BaseActivity<VipViewModel>() {

    // This Chinese page label is passed to trackEvent as the page name for click tracking.
    private val pageName = "邀请好友页"

    override fun initParam() {}

    override fun layoutId(): Int {
        return R.layout.vip_activity_layout
    }


    private val mUserAdapter by lazy { InviteUserAdapter() }

    // The adapter is given this same list object in initView and again in refreshData, and
    // refreshData edits it in place before handing it back.
    private var inviteUsers = mutableListOf<InvitedUsers>()

    private val mVipRecordAdapter by lazy { VipRecord3Adapter() }

    override fun initView(savedInstanceState: Bundle?) {
        BarUtils.setStatusBarLightMode(this,true)
        //初始化recyclerView   数据请求成功后，为Rv添加数据源
        inviteUserRecyclerview.adapter = mUserAdapter
        // The list is still empty here, so the slots only appear after the first inviteInfo
        // emission.
        mUserAdapter.setList(inviteUsers)
        vipRecordRecyclerView.adapter = mVipRecordAdapter
        // The empty layout shows whenever receive_record is null or empty.
        mVipRecordAdapter.setEmptyView(R.layout.vip_record_empty_layout)

        MySpanUtils.with(tipsTv)
            .append("仅需").append("3").setForegroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.textErrorColor
                )
            )
            .append("位新用户来背诵，即可免费领取会员")
            .create()
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume, not once in initData, keeps progress current after the user
        // returns from sharing.
        mViewModel.getInviteInfo()
    }

    override fun initData() {}

    override fun createObserver() {
        mViewModel.inviteInfo.observe(this, Observer {
            // Null emissions are skipped, so the screen keeps whatever it last showed.
            it?.let {
                refreshData(it)
            }

        })

        mViewModel.getVipResponse.observe(this, Observer {

            // Any emission triggers a refetch, whatever value it carries.
            mViewModel.getInviteInfo()
        })
    }

    private fun refreshData(data: InviteInfoResponse) {
        MySpanUtils.with(progressTv)
            .append("好友加入进度").append("${data.invited_users?.size}/3")
            .setForegroundColor(ContextCompat.getColor(this, R.color.textErrorColor))
            .append("人").create()
        // The list is rebuilt as exactly three placeholder slots, then the first slots are
        // overwritten by invited users in order, so empty slots still show. More than three
        // invited users grow the list past three: past the placeholders a user is only added.
        inviteUsers.clear()
        inviteUsers.add(InvitedUsers())
        inviteUsers.add(InvitedUsers())
        inviteUsers.add(InvitedUsers())
        // Example: with two invited users, slots 0 and 1 are replaced and slot 2 stays an empty
        // placeholder.
        var index = 0
        // A null invited_users list leaves the three empty slots, as the progress text above
        // tolerates null by printing "null/3".
        data.invited_users?.forEach() { info ->
            if (index < inviteUsers.size) inviteUsers.removeAt(index)
            inviteUsers.add(index, info)
            index++
        }
        mUserAdapter.setList(inviteUsers)
        mVipRecordAdapter.setList(data.receive_record)
        // Only exactly three users switch the button to claiming. A null list or any other count,
        // including more than three, keeps the invite action. Each call replaces the click
        // listener, so only one action is active at a time.
        if (data.invited_users?.size == 3) {
            askFriendBtn.text = "免费领取7天会员"
            askFriendBtn.setOnClickListener {
                onClaimVipClick(it)
            }
        } else {
            askFriendBtn.text = "喊好友，马上领会员"
            askFriendBtn.setOnClickListener {
                onAskFriendClick(it)
            }
        }
    }

    private fun onClaimVipClick(view: View) {
        // The result comes back through getVipResponse, which reloads invite info.
        mViewModel.getVip()
    }

    private fun onAskFriendClick(view: View) {
        trackEvent(pageName,"喊好友")
        // vip_exp_time is read as seconds with the part after "." dropped, then turned into
        // milliseconds. For example, "1700000000.5" becomes 1700000000000. The share dialog opens
        // only if that time is later than now and vip_type is at least 3; otherwise the step
        // dialog opens.
        if ((CacheUtil.getUserInfo()?.vip_exp_time?.substringBefore(".")?.toLong()
                ?.times(1000))!! > System.currentTimeMillis() && CacheUtil.getUserInfo()?.vip_type!! >= 3
        ) {
            val shareDialog = ShareForVipDialog(this)
                .apply {
                    setOnShareClickListener {
                        onShareClick()
                    }
                }
            XPopup.Builder(this)
                .asCustom(shareDialog)
                .show()
        } else {
            val stepDialog = ActivityStepDialog(this)
            XPopup.Builder(this)
                .asCustom(stepDialog)
                .show()
        }
    }

    private fun onShareClick() {
        // The inviter id comes from the latest inviteInfo value held by the view model.
        ShareUtil.shareAppForVip(this, mViewModel.inviteInfo.value?.inviter_id.toString())
    }

    companion object {
        fun actionStart(context: Context) {
            // No extras are added, and initParam reads none.
            val intent = Intent(context, ShareForVipActivtiy::class.java)
            context.startActivity(intent)
        }
    }
}
