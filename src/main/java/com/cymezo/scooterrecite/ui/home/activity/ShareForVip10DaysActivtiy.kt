/*
 * Shows an invite-friends page that loads share details once in initView and renders them when the
 * view model's share-detail LiveData fires. The recite time and chapter count are shown with their
 * numbers colored, and the VIP record list appears below them. The invite button first checks
 * login, then opens a share dialog whose share action asks the view model to create a share. The
 * created share arrives through a second observed LiveData and is handed to ShareUtil together
 * with the cached token.
 */
package com.cymezo.scooterrecite.ui.home.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.model.bean.CreateShareResponse
import com.cymezo.scooterrecite.model.bean.ShareDetailResponse
import com.cymezo.scooterrecite.ui.home.adapter.VipRecordAdapter
import com.cymezo.scooterrecite.ui.home.dialog.ShareForVipDialog
import com.cymezo.scooterrecite.ui.home.dialog.ShareForVipRule2Dialog
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.me.viewmodel.VipViewModel
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.ShareUtil
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.XPopup

class ShareForVip10DaysActivtiy : BaseActivity<VipViewModel>() {

    companion object {

        fun actionStart(context: Context) {
            val intent = Intent(context, ShareForVip10DaysActivtiy::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Used as the page label for both trackEvent calls on this screen, so renaming it changes how
     * the rule and invite clicks are grouped.
     */
    private val pageName = "邀请好友"

    /**
     * Created on first use and reused, so every share-detail response reattaches and refills the
     * same adapter instance.
     */
    private val vipRecordAdapter by lazy {
        VipRecordAdapter()
    }
    override fun initData() {

    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        BarUtils.setStatusBarLightMode(this, true)
        BarUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(
                this,
                R.color.transparent
            )
        )

        findViewById<ImageView>(R.id.backImg).setOnClickListener {
            onBackClick(it)
        }

        // The result is not read here; it reaches applyShareDetail through the observer registered
        // in createObserver.
        viewModel.getShareDetail()

        findViewById<TextView>(R.id.ruleTv).setOnClickListener {
            onRuleClick(it)
        }

        findViewById<ImageView>(R.id.imgInviteUser).setOnClickListener {
            onInviteClick(it)
        }
    }

    override fun layoutId(): Int {
        return R.layout.vip_10_days_activity_layout
    }

    /**
     * Colors the characters from start up to, but not including, end in a fixed orange; the rest
     * of the text keeps the TextView's own color.
     */
    fun setStringColor(str: String, start: Int, end: Int): SpannableString {
        val styledText = SpannableString(str)
        styledText.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF6C47")),
            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return styledText
    }

    override fun onResume() {
        super.onResume()
    }

    override fun createObserver() {
        viewModel.shareDetailResponse.observe(this) {
            applyShareDetail(it)
        }
        viewModel.createShareResponse.observe(this) {
            applyCreateShare(it)
        }
    }

    private fun applyShareDetail(response: ShareDetailResponse?) {
        if (response != null) {
            val round_length = response.data.round_length
            val chapter_nums = response.data.chapter_nums

            // Any hour_or_minute value other than "minute", including null, falls through to the
            // hours template.
            val string = if (response.data.hour_or_minute == "minute") {
                val recite_minute = resources.getString(R.string.recite_minute).format(round_length)
                // The colored range starts just after '了' and stops before '分', so only the
                // formatted length is highlighted; for example, with '了' at index 4 and '分' at
                // index 7, indices 5 and 6 are colored.
                val startPosition = recite_minute.indexOf('了')
                val endPosition = recite_minute.indexOf('分')
                setStringColor(recite_minute, startPosition + 1, endPosition)
            } else {
                val recite_hours = resources.getString(R.string.recite_hours).format(round_length)
                val startPosition = recite_hours.indexOf('了')
                // In the hours case the span ends before '个' instead of '分', because the unit text
                // differs between the two templates.
                val endPosition = recite_hours.indexOf('个')
                setStringColor(recite_hours, startPosition + 1, endPosition)
            }
            findViewById<TextView>(R.id.tv_recite_hours).text = string

            val recite_nums = resources.getString(R.string.recite_nums).format(chapter_nums)
            // Same scheme as the recite time: color the text between '了' and '篇', which is where
            // chapter_nums is formatted in.
            val startPosition = recite_nums.indexOf('了')
            val endPosition = recite_nums.indexOf('篇')
            val styledText = setStringColor(recite_nums, startPosition + 1, endPosition)

            findViewById<TextView>(R.id.tv_recite_nums).text = styledText

            val vipRecordRecyclerView = findViewById<RecyclerView>(R.id.vipRecordRecyclerView)
            // The safe call skips attaching the adapter if the layout has no view with this id.
            vipRecordRecyclerView?.adapter = vipRecordAdapter


            // The list is set only when vip_records is non-null and has at least one entry; null
            // or empty shows the empty layout instead.
            if (response.data.vip_records != null && response.data.vip_records?.size ?: 0 > 0) {
                vipRecordAdapter.setList(response.data.vip_records)
            } else {
                vipRecordAdapter.setEmptyView(R.layout.vip_record_empty_layout)
            }

        }

    }

    private fun applyCreateShare(response: CreateShareResponse?) {
        if (response != null) {
            response.data?.let {
                // Without a cached token nothing is shared; the token is read again below for the
                // ShareUtil call, and the numeric id is passed on as a string.
                if (CacheUtil.getToken() != null) {
                    val id = it.id.toString()
                    val key = it.key
                    val token = CacheUtil.getToken()

                    ShareUtil.shareAppForVip(this, id, key, token!!, it.share_type)
                }
            }
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onRuleClick(view: View) {
        trackEvent(pageName, "活动规则")
        XPopup.Builder(this).asCustom(ShareForVipRule2Dialog(this)).show()
    }

    private fun onInviteClick(view: View) {
        trackEvent(pageName, "邀请好友")
        // Users who need to log in are sent to QuickLoginActivity, and no dialog opens.
        if (ScooterUtil.isNeedLogin()) {
            QuickLoginActivity.actionStart(this)
        } else {
            // The dialog only reports the share click; creating the share is left to
            // onInviteShareClick.
            val popupView = ShareForVipDialog(this).apply {
                setOnShareClickListener {
                    onInviteShareClick()
                }
            }

            XPopup.Builder(this).asCustom(popupView).show()
        }
    }

    /**
     * Only this call asks the server for a share; the result comes back through
     * createShareResponse and applyCreateShare.
     */
    private fun onInviteShareClick() {
        viewModel.createShareInfo("新老用户邀请")
    }

}
