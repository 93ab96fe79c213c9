/*
 * Opens the login screen. invoke delegates to navigateToLogin, so the object works as a plain ()
 * -> Unit callback.
 */
package com.cymezo.scooterrecite.view

import com.blankj.utilcode.util.ActivityUtils
import com.cymezo.scooterrecite.ui.me.activity.LoginActivity

internal object LoginRedirectAction : () -> Unit {
    override fun invoke() {
        navigateToLogin()
    }

    fun navigateToLogin() {
        ActivityUtils.startActivity(LoginActivity::class.java)
    }
}
