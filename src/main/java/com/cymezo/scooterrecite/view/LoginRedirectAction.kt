package com.cymezo.scooterrecite.view

import com.blankj.utilcode.util.a_2
import com.cymezo.scooterrecite.ui.home.activity.LoginActivity

internal object LoginRedirectAction : () -> Unit {
    override fun invoke() {
        navigateToLogin()
    }

    /**
     * Opens the login screen through the utility helper.
     */
    fun navigateToLogin() {
        a_2.F0(LoginActivity::class.java)
    }
}
