// Stand-in for the Aliyun phone-number authentication SDK (com.mobile.auth.gatewayauth): a vendor sign-in
// service that no registry here serves and that must not be reached from here. Written from the app's callers.
package com.mobile.auth.gatewayauth.ui

import android.view.View

/** Called with the root view once a custom auth-page layout has been inflated. */
abstract class AbstractPnsViewDelegate {
    abstract fun onViewCreated(view: View)
}
