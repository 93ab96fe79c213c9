/*
 * Walks the VIP mall purchase path. When logged out, a pay tap must open the quick-login screen. A
 * signed-in user with one coupon sees the goods, the coupon and the discounted price, pays through
 * PayDialog, and stays non-VIP while the order is unpaid. When the order is marked paid on the
 * server and a success PayResp goes to WXPayEntryActivity, the mall's view model confirms the
 * payment and fetches the user again. The test advances the main looper itself for that delayed
 * refetch.
 */
package com.cymezo.scooterrecite.me

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.vipmall.activity.VipMallActivity
import com.cymezo.scooterrecite.ui.vipmall.dialog.PayDialog
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.vipmall.adapter.CouponAdapter
import com.cymezo.scooterrecite.vipmall.adapter.VipAdapter
import com.cymezo.scooterrecite.waitUntil
import com.cymezo.scooterrecite.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import server.addCoupon
import server.markOrderPaid

@RunWith(RobolectricTestRunner::class)
class MeVipMallTest {

    @Before
    fun setUp() {
        backend
    }

    @Test
    fun listsGoodsWithCouponsAndPayingStaysUnpaidUntilTheOrderIsPaid() {
        // paying needs a login
        CacheUtil.resetDataWhenRelogin()
        val loggedOut = Robolectric.buildActivity(VipMallActivity::class.java).setup().get()
        loggedOut.findViewById<TextView>(R.id.payBtn).performClick()
        // startedBy throws unless the tap started QuickLoginActivity.
        startedBy(loggedOut, QuickLoginActivity::class.java)

        signIn("token-mall", "小陈")
        backend.addCoupon("token-mall", 1, "月卡8折券", 0.8)
        // The coupon is added before the mall is built, so the mall's first load already includes
        // it.
        val mall = Robolectric.buildActivity(VipMallActivity::class.java).setup().get()
        val goods = mall.findViewById<RecyclerView>(R.id.recyclerView).adapter as VipAdapter
        waitUntil { goods.data.isNotEmpty() }
        waitUntil { mall.findViewById<RecyclerView>(R.id.recyclerView).childCount == 5 } // all laid out in the page's scroll
        assertEquals("月卡", goods.data[0].name)
        val coupons = mall.findViewById<RecyclerView>(R.id.couponRecyclerview).adapter as CouponAdapter
        assertEquals(listOf("月卡8折券"), coupons.data.map { it.title })
        // The product 15.92 appears as 15.9, so the price text keeps one decimal place.
        assertEquals("15.9", mall.findViewById<TextView>(R.id.priceTv).text.toString()) // 19.90 × 0.8

        // Alipay (the default pay way) answers "not paid": the user stays non-VIP
        mall.findViewById<TextView>(R.id.payBtn).performClick()
        // The mall's pay button only opens PayDialog. The dialog's own pay button, found by
        // searching the decor view, places the order.
        mall.popup<PayDialog>()!!.findViewById<TextView>(R.id.payBtn).performClick()
        // isPaySuccess stays null until the pay result comes back.
        waitUntil { mall.mViewModel.isPaySuccess.value != null }
        assertFalse(mall.mViewModel.isPaySuccess.value!!)
        assertFalse(backend.users["token-mall"]!!.get("is_vip").asBoolean)

        // once the order is paid, WeChat's callback makes the mall confirm it and refresh the user
        backend.markOrderPaid("token-mall", 1)
        // errCode 0 is the WeChat SDK's success code. The callback activity is built on its own,
        // and the result reaches the mall's view model.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().onResp(PayResp().apply { errCode = 0 })
        // the user is refetched a second after the result
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); CacheUtil.getUserInfo()?.vip_type == 1 }
        // After the confirmation, the flag that was false above reads true.
        assertEquals(true, mall.mViewModel.isPaySuccess.value)
    }
}
