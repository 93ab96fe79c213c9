/*
 * Handles VIP purchases: it loads VIP prices, share info and pay-for-another replies into
 * LiveData, and starts Alipay or WeChat payments from orders the server creates. Each public
 * method passes a server call, a success handler, an error handler and a flag to request. The
 * success handlers act only when status is 200, and most of them toast the server message
 * otherwise. Alipay posts its own outcome to isPaySuccess. WeChat only hands the request to the
 * app, so confirmOrder is the shown path that sets isPaySuccess after a WeChat payment.
 */
package com.cymezo.scooterrecite.ui.vipmall.viewmodel

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alipay.sdk.app.PayTask
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.App
import com.cymezo.scooterrecite.model.bean.CouponBean
import com.cymezo.scooterrecite.model.bean.CreateShareResponse
import com.cymezo.scooterrecite.model.bean.PayForAnotherResponse
import com.cymezo.scooterrecite.model.bean.VipInfoResponse
import com.cymezo.scooterrecite.model.bean.WechatPayResponse
import com.cymezo.scooterrecite.util.APKUtil
import com.cymezo.scooterrecite.util.toast
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VipMallViewModel : BaseViewModel() {
    var vipInfoResponse = MutableLiveData<VipInfoResponse>()
    var payForAnotherResponse = MutableLiveData<PayForAnotherResponse>()
    var createShareResponse = MutableLiveData<CreateShareResponse>()

    /**
     * Receives true or false from the Alipay result and from confirmOrder, so observers get one
     * value per check.
     */
    var isPaySuccess = MutableLiveData<Boolean>()

    var mSelectedCoupon: CouponBean? = null

    /**
     * 请求支付宝支付
     */
    private fun askAliPayRequest(activity: Activity, orderStr: String, goodsId: Int) {
        viewModelScope.launch {
            // payV2 waits for the user to finish the Alipay flow, so it runs on the IO dispatcher.
            // The map comes back on the launching context, where LiveData.value can be set
            // directly.
            val payResult = withContext(Dispatchers.IO) {
                PayTask(activity).payV2(orderStr, true)
            }
            // Only the status "9000" counts as success. A null map or a missing key gives null and
            // takes the failure branch.
            val resultStatus = payResult?.get("resultStatus")
            if ("9000" == resultStatus) {// 支付成功，获取结果
                isPaySuccess.value = true
            } else {
                isPaySuccess.value = false
                // Loading is dismissed only on failure; the success branch leaves it as it is.
                dismissLoading()
            }
        }
    }

    /**
     * 向微信服务器请求发起支付
     */
    private fun askForWeChatRequest(params: WechatPayResponse.PayParams) {
        // The same app id string is used for the API, for registration and for the request.
        val msgApi: IWXAPI = WXAPIFactory.createWXAPI(App.INSTANCE.getContext(), "YOUR_WECHAT_APP_ID")
        msgApi.registerApp("YOUR_WECHAT_APP_ID")
        val request = PayReq()
        request.appId = "YOUR_WECHAT_APP_ID"
        request.nonceStr = params.noncestr
        // WeChat app payments expect this fixed package value.
        request.packageValue = "Sign=WXPay"
        request.partnerId = params.partnerid
        request.prepayId = params.prepayid
        request.timeStamp = params.timestamp
        request.sign = params.sign
        msgApi.sendReq(request)
        // Loading is dismissed as soon as the request is handed to WeChat, before any payment
        // result is known.
        dismissLoading()
    }

    /**
     * 支付宝支付
     */
    fun AliPay(activity: Activity, goodsId: Int) {
        request(
            { requestAliPay(goodsId) },
            {
                if (200 == it.status) {
                    askAliPayRequest(activity, it.data, goodsId)
                } else {
                    showToast(it.msg)
                }
            },
            { showToast("支付宝支付异常~") }
            , true
        )
    }


    /**
     * 微信支付流程
     */
    fun wechatPay(goodsId: Int) {
        // Without WeChat installed, the method returns before any server call.
        if (!APKUtil.isInstallWX())
            return
        request(
            { requestWechatPay(goodsId) },
            {
                if (200 == it.status) {
                    val payParams = it.pay_params
                    // A 200 reply is still rejected when pay_params is null or its prepayid is
                    // empty, because the payment cannot start without a prepay id.
                    if (payParams == null || TextUtils.isEmpty(payParams.prepayid)) {
                        showToast("服务器返回异常！请稍后重试")
                    } else {
                        askForWeChatRequest(payParams)
                    }
                } else {
                    showToast(it.msg)
                }
            },
            {
                showToast(it.message.toString())
            },
            true
        )
    }


    /**
     * 查询订单状态是否支付成功
     */
    fun confirmOrder(goodsId: Int) {
        request(
            { requestConfirmOrder(goodsId) },
            {
                if (200 == it.status) {
                    val orderInfo = it.order_info
                    // Success needs an order_info with status 1. A null order_info or any other
                    // status posts false.
                    isPaySuccess.value = orderInfo!=null && orderInfo.status == 1
                } else {
                    showToast(it.msg.toString())
                }
            },
            { showToast("获取订单状态异常！~ 请稍后重试~") }, true
        )
    }

    /**
     *获取分享信息
     */
    fun createShareInfo(type: String) {
        request(
            { requestShareInfo(type) }
            ,
            {
                // A non-200 reply is dropped without any message; only the error handler toasts.
                if (200 == it.status) {
                    createShareResponse.value = it
                }
            },
            { showToast("邀请信息获取失败") },
            false
        )
    }


    /**
     * 获取vip商品的价格
     */
    fun getVipPrice() {
        request(
            { requestVipPrice() },
            {
                if (200 == it.status) {
                    vipInfoResponse.value = it
                } else {
                    showToast(it.msg)
                }
            },
            { showToast("获取vip商品价格信息失败，请稍后重试！") },
            true

        )
    }


    /**
     * 给他人支付
     */
    fun payForAnother(goodsId: Int) {
        request(
            { requestPayForAnother(goodsId) },
            {
                // On a non-200 reply with a null msg, nothing is shown.
                if (200 == it.status)
                    payForAnotherResponse.value = it
                else it.msg?.let { msg -> toast(msg) }
            },
            { showToast("代付请求失败，请稍后重试！") }, true
        )
    }


}
