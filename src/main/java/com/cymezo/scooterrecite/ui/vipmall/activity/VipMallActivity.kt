/*
 * Runs a membership purchase screen: it loads goods and coupons through VipMallViewModel, lets the
 * user pick one goods item and at most one coupon, and shows the final price. initData requests
 * the price list, and the vipInfoResponse observer calls showGoodsInfo, which rebuilds both lists,
 * restores the selection and calls showPrice. Paying goes through PayDialog to an Alipay or WeChat
 * call on the view model. WeChat results come back as a local broadcast that either confirms the
 * order or marks a failure. Any change to isPaySuccess reloads the prices and, after a delay, the
 * user info, whose observer redraws the header and the goods.
 */
package com.cymezo.scooterrecite.ui.vipmall.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.activity.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.CouponBean
import com.cymezo.scooterrecite.model.bean.CreateShareResponse
import com.cymezo.scooterrecite.model.bean.GoodsBean
import com.cymezo.scooterrecite.ui.common.activity.WebPageActivity
import com.cymezo.scooterrecite.ui.home.dialog.CustomerDialog
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.me.viewmodel.UpdateUserInfoViewModel
import com.cymezo.scooterrecite.vipmall.adapter.CouponAdapter
import com.cymezo.scooterrecite.vipmall.adapter.VipAdapter
import com.cymezo.scooterrecite.ui.vipmall.dialog.CouponTipsDialog
import com.cymezo.scooterrecite.ui.vipmall.dialog.PayDialog
import com.cymezo.scooterrecite.ui.vipmall.viewmodel.VipMallViewModel
import com.cymezo.scooterrecite.util.MySpanUtils
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.ShareUtil
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.util.trackEvent
import com.cymezo.scooterrecite.view.TitleView
import com.lxj.xpopup.XPopup
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.ceil

@Suppress("DEPRECATION", "UNUSED_EXPRESSION")
/**
 * 会员购买页
 */
class VipMallActivity : BaseActivity<VipMallViewModel>() {

    /**
     * Used as the first argument of every trackEvent call in this screen.
     */
    private val pageName = "VIP会员中心页"
    private var createShareResponse: CreateShareResponse? = null
    /**
     * Set by item clicks and by showGoodsInfo; read by showPrice, both pay buttons, the
     * pay-for-another button and the WeChat receiver.
     */
    private var mSelectedGoods: GoodsBean? = null
    /**
     * Registered in initView and unregistered in onDestroy, which then sets it to null so the
     * receiver is never unregistered twice.
     */
    private var wechatPayReceiver: WechatPayReceiver? = null
    val white by lazy { ContextCompat.getColor(this, R.color.white) }
    val accent by lazy { ContextCompat.getColor(this, R.color.colorAccent) }
    val orange by lazy { ContextCompat.getColor(this, R.color.colorAccent2) }
    val normalTextColor by lazy { ContextCompat.getColor(this, R.color.normalTextColor) }
    /**
     * Its getUserInfo LiveData is observed in createObserver, and the payment flow calls its
     * fetchUserInfo.
     */
    val mUserInfoViewmodel by viewModels<UpdateUserInfoViewModel>()
    private val mAdapter by lazy { VipAdapter() }
    private val mCouponAdapter by lazy { CouponAdapter() }
    /**
     * Goods id to preselect, where -1 means none. It comes from the intent in initParam and is
     * cleared on a manual pick, so later showGoodsInfo calls keep the user's choice instead of
     * jumping back to this id.
     */
    private var mVipId = -1
    override fun layoutId(): Int {
        return R.layout.activity_vip_mall
    }

    override fun initView(savedInstanceState: Bundle?) {

        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
        BarUtils.setStatusBarLightMode(this, true)

        wechatPayReceiver = WechatPayReceiver()
        // Because the receiver is registered with LocalBroadcastManager, it only gets
        // ACTION_WECHAT broadcasts sent through the same manager in this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatPayReceiver!!, IntentFilter(ACTION_WECHAT))

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = mAdapter
            // With no item animator, selection changes redraw rows without the default change
            // animation.
            itemAnimator = null
        }
        //点击会员选择
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.setSelectedPosition(position)

            mSelectedGoods = mAdapter.data[position]
            // Clearing the preset id makes the selection just set on the adapter win inside
            // showGoodsInfo.
            mVipId = -1
            showGoodsInfo()

        }
        findViewById<TitleView>(R.id.titleView).setBackBtnClickListener {
            onBackPressed()
        }

        findViewById<RecyclerView>(R.id.couponRecyclerview).apply {
            adapter = mCouponAdapter
            itemAnimator = null
        }

        mCouponAdapter.setOnItemClickListener { _, _, position ->
            trackEvent(pageName, "优惠券")
            // Tapping the coupon that is already selected clears it (position -1), so showPrice
            // then works from the goods discount alone.
            if (mCouponAdapter.getSelectedPosition() == position) {
                mCouponAdapter.setSelectedPosition(-1)

                mViewModel.mSelectedCoupon = null
            } else {
                mCouponAdapter.setSelectedPosition(position)

                mViewModel.mSelectedCoupon = mCouponAdapter.data[position]
            }
            showPrice()
        }
        // Shown whenever showGoodsInfo passes a list with no coupons for the selected goods.
        mCouponAdapter.setEmptyView(R.layout.item_no_coupon_layout)

        showNeedKnowInfo()
        showUserInfo()
    }

    private fun showNeedKnowInfo() {
        // Each link span opens a page bundled in the app assets in WebPageActivity, and
        // updateDrawState draws the link text blue without an underline.
        val memberServiceSS = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebPageActivity.actionStart(
                    this@VipMallActivity,
                    "file:////android_asset/agreement-member-services/index.html"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.BLUE
                ds.isUnderlineText = false
            }
        }

        val semesterServiceSS = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebPageActivity.actionStart(
                    this@VipMallActivity,
                    "file:////android_asset/agreement-semester-services/index.html"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.BLUE
                ds.isUnderlineText = false
            }
        }

        val userProtocolSS = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebPageActivity.actionStart(
                    this@VipMallActivity,
                    "file:////android_asset/agreement-scooter-recite/index.html"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.BLUE
                ds.isUnderlineText = false
            }
        }
        val privateProtocolSS = object :ClickableSpan(){
            override fun onClick(widget: View) {
                WebPageActivity.actionStart(
                    this@VipMallActivity,
                    "file:////android_asset/privacy-scooter-recite/index.html"
                )
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.BLUE
                ds.isUnderlineText = false
            }
        }

        // Opens CustomerDialog through XPopup instead of a web page.
        val serviceQQSS = object : ClickableSpan() {
            override fun onClick(widget: View) {
                XPopup.Builder(this@VipMallActivity)
                    .asCustom(CustomerDialog(this@VipMallActivity))
                    .show()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.BLUE
                ds.isUnderlineText = false
            }
        }

        // Builds the purchase notice, with clickable segments for the member agreement, the user
        // agreement, the privacy policy and customer service.
        MySpanUtils.with(findViewById(R.id.needKnowTv))
            .append("1. 若开通会员即表示同意")
            .appendLine("《会员服务协议》").setClickSpan(memberServiceSS)
            .appendLine("2. 本产品为虚拟内容服务，一经支付后不可退款")
            .append("3. 查看")
            .append("《用户协议》").setClickSpan(userProtocolSS)
            .append("、")
            .append("《隐私政策》").setClickSpan(privateProtocolSS)
            .append("，如有疑问可")
            .append("咨询客服").setClickSpan(serviceQQSS)
            .create()
    }

    @SuppressLint("SetTextI18n")
    fun showGoodsInfo() {

        // Does nothing until the first price response has arrived.
        val data = mViewModel.vipInfoResponse.value ?: return

        mAdapter.setList(data.vip_info)
        // If no goods entry has the preset id, the adapter's current selection stays as it was.
        if (mVipId != -1) {
            data.vip_info!!.forEachIndexed { index, goodsBean ->
                if (goodsBean?.id == mVipId) {
                    mAdapter.setSelectedPosition(index)
                    mSelectedGoods = mAdapter.data[index]
                }
            }
        }

        // Falls back to the first goods entry when nothing is selected.
        if (mAdapter.getSelectedPosition() == -1) {
            mAdapter.setSelectedPosition(0)
            mSelectedGoods = mAdapter.data[0]
        }

        findViewById<TextView>(R.id.tipsTv).text = mSelectedGoods?.description

//        优惠券
        val couponList = mutableListOf<CouponBean>()
        if (!data.coupons.isNullOrEmpty()) {
            data.coupons!!.forEach {
                if (it.goods_id == mSelectedGoods!!.id) {
                    couponList.add(it)
                }
            }
        }
        mCouponAdapter.setList(couponList)
        // Every call, including the ones from the user info observer, drops any coupon the user
        // picked and auto-selects the first coupon that applies, if any.
        mViewModel.mSelectedCoupon = null
        if (couponList.isNotEmpty()) {
            mCouponAdapter.setSelectedPosition(0)
            mViewModel.mSelectedCoupon = mCouponAdapter.data[0]
        }

        showPrice()

        // Logs the selected goods name, or an empty string when there is none.
        trackEvent(pageName, "${mSelectedGoods?.name ?: ""}")
    }

    override fun initListeners() {

        //立即支付
        findViewById<TextView>(R.id.payBtn).setOnClickListener {
            trackEvent(pageName, "立即支付")
            // Users with no cached user info are sent to log in instead of seeing the pay dialog.
            if (CacheUtil.getUserInfo() == null) {
                QuickLoginActivity.actionStart(this)
            } else {
                val popupDialog = PayDialog(this@VipMallActivity)
                popupDialog.setOnPayClickListener {
                    // PayDialog reports 0 for Alipay and 1 for WeChat. Any other value is ignored,
                    // as is a click when no goods item is selected.
                    when (it) {
                        0 -> {
                            mSelectedGoods?.let { mViewModel.AliPay(this, it.id) }
                        }
                        1 -> {
                            mSelectedGoods?.let { mViewModel.wechatPay(it.id) }
                        }
                    }
                }

                XPopup.Builder(this@VipMallActivity)
                    .asCustom(popupDialog)
                    .show()
            }
        }
        //        去登录
        findViewById<MaterialButton>(R.id.loginBtn).setOnClickListener {
            QuickLoginActivity.actionStart(this)
        }
        findViewById<LinearLayout>(R.id.payByOthersBtn).setOnClickListener {
            trackEvent(pageName, "发给爸妈买单")
            if (CacheUtil.getUserInfo() == null) {
                QuickLoginActivity.actionStart(this)
            } else {
                // The response is observed in createObserver and shared so that another person can
                // pay the order.
                mSelectedGoods?.let { mViewModel.payForAnother(it.id) }
            }
        }
        findViewById<LinearLayout>(R.id.ll_share_get_vip).setOnClickListener {
            // The result arrives through the createShareResponse observer.
            mViewModel.createShareInfo("次日分享")
        }
    }

    @SuppressLint("SetTextI18n")
    fun showPrice() {
        // Prices are shown divided by 100. The starting value is the goods discount field, and it
        // is null when there are no goods or no discount.
        var price = mSelectedGoods?.discount?.toDouble()
        if (mViewModel.mSelectedCoupon != null) {
            mViewModel.mSelectedCoupon!!.run {
                // Only percent coupons change the price. Example: discount 1990 with
                // percent_discount 0.8 gives 1592, which shows as "15.9".
                if (this.is_percent) {
                    price = price?.times(mViewModel.mSelectedCoupon!!.percent_discount)
                }
            }
        }

        // With a null price, both price labels keep their previous text.
        if (price != null) {
            findViewById<TextView>(R.id.priceTv).text =
                String.format("%.1f", price!! / 100)
            LogUtils.d(price!!)
            // The saving is the list price minus the final price. Example: price 2990 and final
            // 1592 give 1398, which shows as "已优惠:￥14.0" after rounding. If the goods have no list
            // price, saving is null.
            val saving = mSelectedGoods?.price?.toDouble()?.minus(price!!)
            findViewById<TextView>(R.id.couponPriceTv).text =
                String.format("已优惠:￥%.1f", saving?.let { it / 100 })
        }

    }

    @SuppressLint("SetTextI18n")
    fun showUserInfo() {
        val userInfo = CacheUtil.getUserInfo()
        if (userInfo == null) {
            findViewById<TextView>(R.id.nickNameTv).text = "登录/注册"

            findViewById<TextView>(R.id.vipTipsTv).text = "登录享受更多优惠"
            findViewById<ImageView>(R.id.vipImg).visibility = View.GONE
            findViewById<MaterialButton>(R.id.loginBtn).visibility = View.VISIBLE
        } else {
            // The avatar is joined onto BASE_URL, and Glide shows userhead_gold if the load fails.
            val url = Config.BASE_URL + CacheUtil.getUserInfo()?.avatar
            Glide.with(this)
                .load(url)
                .error(R.mipmap.userhead_gold)
                .into(
                    findViewById<RoundedImageView>(R.id.userHeadImg)
                )
            findViewById<ImageView>(R.id.vipImg).visibility = View.GONE
            findViewById<TextView>(R.id.nickNameTv).text = CacheUtil.getUserInfo()?.nickname
            findViewById<MaterialButton>(R.id.loginBtn).visibility = View.GONE
            // A missing or non-numeric vip_exp_time throws inside this block, and the catch falls
            // back to the default prompt text.
            try {
                // vip_exp_time is read as seconds: only the part before any "." is kept and
                // multiplied by 1000 to get milliseconds. The day count rounds up. Example: 1.2
                // days left gives 2, while an expired time gives 0 or less and so the default
                // text.
                val nowTime = TimeUtils.millis2Date(System.currentTimeMillis()).time
                val endTime =
                    TimeUtils.millis2Date(CacheUtil.getUserInfo()?.vip_exp_time?.split(".")
                        ?.get(0)?.toLong()?.times(1000)!!).time
                val s = ceil((endTime - nowTime) / (1000 * 60 * 60 * 24).toDouble()).toInt()
                if (s > 0) {
                    findViewById<ImageView>(R.id.vipImg).visibility = View.VISIBLE
                    MySpanUtils.with(findViewById<TextView>(R.id.vipTipsTv))
                        .append("会员有效期还剩").append("$s")
                        .setForegroundColor(ContextCompat.getColor(this, R.color.colorAccent2))
                        .append("天").create()
                } else {
                    findViewById<TextView>(R.id.vipTipsTv).text ="开通会员解锁全部内容"
                }

                // 永久会员
                if (CacheUtil.getUserInfo()?.vip_type == 9) {
                    MySpanUtils.with(findViewById<TextView>(R.id.vipTipsTv))
                        .append("会员有效期还剩").append("∞")
                        .setForegroundColor(ContextCompat.getColor(this, R.color.colorAccent2))
                        .append("天").create()
                }

            } catch (t: Throwable) {
                findViewById<TextView>(R.id.vipTipsTv).text = "开通会员解锁全部内容"
            }

        }
    }

    override fun initParam() {
        mVipId = intent.getIntExtra("vipId", -1)
    }

    override fun createObserver() {
        // Also fires once for the initial getVipPrice call, which fills the lists for the first
        // time.
        mViewModel.vipInfoResponse.observe(this) {
            showGoodsInfo()
        }
        // Runs for both true and false. Only true shows the toast, but both reload the prices and
        // then, 1000 ms later, the user info.
        mViewModel.isPaySuccess.observe(this) {
            if (it == true) {
                toast("支付成功！")
                trackEvent(pageName, "支付成功")
            }

            launch {
                mViewModel.getVipPrice()
                delay(1000)
                mUserInfoViewmodel.fetchUserInfo()
            }
        }

        // Each user info update redraws the header and the goods, which also resets the coupon
        // selection in showGoodsInfo.
        mUserInfoViewmodel.getUserInfo().observe(this) {
            showUserInfo()
            showGoodsInfo()
        }

        mViewModel.payForAnotherResponse.observe(this) {
            ShareUtil.shareForAnotherToPay(this, it.order_id)
        }
        // Shares only when a token is cached; otherwise the response is dropped.
        mViewModel.createShareResponse.observe(this) {
            if (CacheUtil.getToken() != null) {
                ShareUtil.shareAppForVip(
                    this,
                    it.data.id.toString(),
                    it.data.key,
                    CacheUtil.getToken()!!,
                    it.data.share_type
                )
            }
        }
    }

    companion object {
        /**
         * Any sender must use this action with LocalBroadcastManager for WechatPayReceiver to see
         * the result.
         */
        const val ACTION_WECHAT = "wechat_payment_action"
        /**
         * The default vipId of -1 opens the screen without a preselected goods item.
         */
        fun actionStart(context: Context, vipId: Int = -1) {
            val intent = Intent(context, VipMallActivity::class.java)
            intent.putExtra("vipId", vipId)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        mViewModel.getVipPrice()
    }
    private inner class WechatPayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing code defaults to 100, which matches no branch and is ignored. Code 0
            // confirms the order for the selected goods. Codes -1 and -2 set isPaySuccess to
            // false, which still runs the refresh in createObserver.
            when (intent.getIntExtra("code", 100)) {
                -1 -> {
                    toast("支付异常,请稍后重试！")

                    mViewModel.isPaySuccess.value = false

                }
                0 -> {
                    mViewModel.confirmOrder(mSelectedGoods?.id!!)
                }
                -2 -> {
                    toast("您未付款")

                    mViewModel.isPaySuccess.value = false
                }

            }
        }

    }

    override fun onResume() {
        super.onResume()

        // Redraws the header on every resume, for example after coming back from
        // QuickLoginActivity.
        showUserInfo()

        // The share-for-VIP entry is shown only when login is not required and getSecondShare
        // returns 1, and this is checked again on each resume.
        if (!ScooterUtil.isNeedLogin()&&CacheUtil.getSecondShare()==1) {
            findViewById<LinearLayout>(R.id.ll_share_get_vip).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_share_get_vip).visibility = View.GONE
        }

    }



    override fun onDestroy() {
        if (wechatPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatPayReceiver!!)
            wechatPayReceiver = null
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        try {
            // When the loaded data has any coupons, back shows CouponTipsDialog and leaves the
            // activity open. The title back button also comes here, and any exception falls back
            // to finish.
            if (!mViewModel.vipInfoResponse.value?.coupons.isNullOrEmpty()) {
                XPopup.Builder(this)
                    .asCustom(CouponTipsDialog(this))
                    .show()
            } else {
                finish()
            }
        } catch (t: Throwable) {
            finish()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
