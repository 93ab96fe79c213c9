// Stand-in for the Aliyun phone-number authentication SDK (com.mobile.auth.gatewayauth): a vendor sign-in
// service that no registry here serves and that must not be reached from here. Written from the app's callers.
package com.mobile.auth.gatewayauth

import android.util.Log

/** The SDK's logger: when enabled, the helper's steps are written to logcat under the tag "PNS". */
class PnsReporter internal constructor() {
    @Volatile
    private var loggerEnabled = false

    fun setLoggerEnable(enable: Boolean) {
        loggerEnabled = enable
    }

    internal fun log(message: String) {
        if (loggerEnabled) Log.i("PNS", message)
    }
}
