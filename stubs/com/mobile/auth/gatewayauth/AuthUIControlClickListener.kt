// Stand-in for the Aliyun phone-number authentication SDK (com.mobile.auth.gatewayauth): a vendor sign-in
// service that no registry here serves and that must not be reached from here. Written from the app's callers.
package com.mobile.auth.gatewayauth

import android.content.Context

/** Clicks on the auth page's own controls: an event code, the page context and a JSON detail string. */
fun interface AuthUIControlClickListener {
    fun onClick(code: String?, context: Context?, jsonString: String)
}
