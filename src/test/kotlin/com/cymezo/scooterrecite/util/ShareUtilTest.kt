/*
 * Checks the card that ShareUtil.shareAppForVip sends. A dynamic proxy of IWXAPI collects every
 * sendReq request and is put into App's static wxApi field by reflection for the call. Exactly one
 * SendMessageToWX.Req must come out, and its mini-program path must carry the id, keyword and
 * share type but not the user token.
 */
package com.cymezo.scooterrecite.util

import android.app.Activity
import com.cymezo.scooterrecite.App
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** ShareUtil's cards, as handed to the chat app's API. */
@RunWith(RobolectricTestRunner::class)
class ShareUtilTest {

    @Test
    fun vipShareCardLinksTheShareWithoutTheUsersToken() {
        val sent = mutableListOf<BaseReq>()
        val api = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            if (method.name == "sendReq") sent.add(args[0] as BaseReq) else null
        } as IWXAPI
        // The field is static, so set(null, …) replaces it; the finally block puts null back, so
        // later tests never reach this proxy.
        val wxApi = App::class.java.getDeclaredField("wxApi").apply { isAccessible = true }
        wxApi.set(null, api)
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            ShareUtil.shareAppForVip(activity, "7", "k1", "user-token", "2")
        } finally {
            wxApi.set(null, null)
        }
        val card = (sent.single() as SendMessageToWX.Req).message.mediaObject as WXMiniProgramObject
        assertEquals("/pages/index/index?id=7&keyword=k1&share_type=2", card.path)
    }
}
