// Stand-in for the Aliyun phone-number authentication SDK (com.mobile.auth.gatewayauth): a vendor sign-in
// service that no registry here serves and that must not be reached from here. Written from the app's callers.
package com.mobile.auth.gatewayauth

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate

/** A custom layout to inflate into the auth page, with the delegate that wires up its views. */
class AuthRegisterXmlConfig private constructor(
    val layoutId: Int,
    val viewDelegate: AbstractPnsViewDelegate?,
) {
    class Builder {
        private var layoutId = 0
        private var delegate: AbstractPnsViewDelegate? = null

        fun setLayout(layoutId: Int, delegate: AbstractPnsViewDelegate?): Builder {
            this.layoutId = layoutId
            this.delegate = delegate
            return this
        }

        fun build(): AuthRegisterXmlConfig = AuthRegisterXmlConfig(layoutId, delegate)
    }
}
