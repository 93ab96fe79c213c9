package com.cymezo.scooterrecite

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.voice.ChineseVoice
import com.cymezo.voice.EnglishVoice

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // MMKV must be initialised before any MMKV read, so this runs first.
        MMKV.initialize(this)
        // utilcode's own provider does this where library manifests are merged; Robolectric reads only the app's.
        Utils.init(this)
    }

    fun getContext(): Context = applicationContext

    /** SDKs that may start only after the user has agreed to the privacy policy. */
    fun initThirdPartySdk() {
        // The API is registered with the app id as soon as it is created.
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true).apply { registerApp(WX_APP_ID) }
        ChineseVoice.init(this)
        EnglishVoice.init(this)
    }

    /** App-wide settings read once per start: a Hisense build keeps the device's vendor key. */
    fun initAppConfig() {
        // This runs only on matching devices. A null key leaves the cached one untouched.
        if (ScooterUtil.isHisense()) ScooterUtil.getHisenseKey()?.let { CacheUtil.setHisenseKey(it) }
    }

    companion object {
        const val WX_APP_ID = "YOUR_WECHAT_APP_ID"
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: App
            private set
        private var wxApi: IWXAPI? = null

        fun instance(): App = INSTANCE

        /**
         * If initThirdPartySdk has not run, the API is created here without the registerApp call.
         */
        fun getWxApi(): IWXAPI = wxApi ?: WXAPIFactory.createWXAPI(INSTANCE, WX_APP_ID, true).also { wxApi = it }
    }
}
