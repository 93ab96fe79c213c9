// Stand-in for the Aliyun phone-number authentication SDK (com.mobile.auth.gatewayauth): a vendor sign-in
// service that no registry here serves and that must not be reached from here. Written from the app's callers.
package com.mobile.auth.gatewayauth

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.mobile.auth.gatewayauth.model.TokenRet

/**
 * Sign-in stand-in: one-click login through the carrier gateway is never available here. Both
 * [checkEnvAvailable] and [getLoginToken] report, on the main thread, a failure to the listener set at
 * that moment, with a TokenRet JSON whose code is [CODE_ENV_UNAVAILABLE]; the app then falls back to
 * SMS login. No auth page is ever shown, so nothing ever reports a token.
 */
class PhoneNumberAuthHelper private constructor(context: Context) {

    private val appContext: Context = context.applicationContext ?: context
    private val mainHandler = Handler(Looper.getMainLooper())
    private val reporter = PnsReporter()

    @Volatile
    private var tokenListener: TokenResultListener? = null
    private var sdkInfo: String? = null
    private var uiConfig: AuthUIConfig? = null
    private val xmlConfigs = ArrayList<AuthRegisterXmlConfig>()
    private var uiClickListener: AuthUIControlClickListener? = null

    fun setAuthListener(listener: TokenResultListener?) {
        tokenListener = listener
    }

    fun getReporter(): PnsReporter = reporter

    fun setAuthSDKInfo(info: String?) {
        sdkInfo = info
        reporter.log("setAuthSDKInfo: " + if (info.isNullOrEmpty()) "empty" else "set")
    }

    /** Reports through the listener's failure callback that one-click login is unavailable. */
    fun checkEnvAvailable() {
        reporter.log("checkEnvAvailable: no carrier gateway")
        reportFailure(CODE_ENV_UNAVAILABLE, MSG_ENV_UNAVAILABLE)
    }

    /** The auth page cannot be shown without the carrier gateway, so this reports the same failure. */
    fun getLoginToken(context: Context?, timeout: Int) {
        reporter.log("getLoginToken(timeout=$timeout ms): no carrier gateway")
        reportFailure(CODE_ENV_UNAVAILABLE, MSG_ENV_UNAVAILABLE)
    }

    /** No auth page is ever open here; the page configuration is kept for a later call. */
    fun quitLoginPage() {
        reporter.log("quitLoginPage")
    }

    fun setAuthUIConfig(config: AuthUIConfig?) {
        uiConfig = config
    }

    fun addAuthRegisterXmlConfig(config: AuthRegisterXmlConfig) {
        xmlConfigs.add(config)
    }

    fun removeAuthRegisterXmlConfig() {
        xmlConfigs.clear()
    }

    /** Custom views are only ever added through XML configs here, so there is nothing else to drop. */
    fun removeAuthRegisterViewConfig() {
        reporter.log("removeAuthRegisterViewConfig")
    }

    fun setUIClickListener(listener: AuthUIControlClickListener?) {
        uiClickListener = listener
    }

    private fun reportFailure(code: String, msg: String) {
        val json = TokenRet().also {
            it.code = code
            it.msg = msg
        }.toJsonString()
        mainHandler.post {
            // Read when delivered: a listener cleared by an earlier callback gets nothing more.
            tokenListener?.onTokenFailed(json)
        }
    }

    companion object {
        /** Failure code sent when one-click login is unavailable (no mobile data network). */
        private const val CODE_ENV_UNAVAILABLE = "600008"
        private const val MSG_ENV_UNAVAILABLE = "移动网络未开启，一键登录不可用"

        @Volatile
        private var instance: PhoneNumberAuthHelper? = null

        /** One helper per process; each call replaces the token listener. */
        @JvmStatic
        fun getInstance(context: Context, listener: TokenResultListener?): PhoneNumberAuthHelper {
            val helper = instance ?: synchronized(this) {
                instance ?: PhoneNumberAuthHelper(context).also { instance = it }
            }
            helper.setAuthListener(listener)
            return helper
        }
    }
}
