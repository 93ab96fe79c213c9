package com.cymezo.scooterrecite.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cymezo.scooterrecite.App
import com.cymezo.scooterrecite.ui.vipmall.activity.VipMallActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * The screen the WeChat app calls back after a WeChat Pay request: the result code (0 paid, -1
 * error, -2 cancelled) goes to VipMallActivity as the local broadcast "wechat_payment_action";
 * the mall then asks the server whether the order is paid.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.getWxApi().handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored so that getIntent returns the latest callback and not the one that created the
        // screen.
        setIntent(intent)
        App.getWxApi().handleIntent(intent, this)
    }

    /**
     * Requests from WeChat are ignored.
     */
    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Only pay responses are broadcast. Other types, and a null response, send nothing.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent(VipMallActivity.ACTION_WECHAT).putExtra("code", resp.errCode))
        }
        // The screen finishes on every response, so it never stays on top of the mall.
        finish()
    }
}
