package com.cymezo.scooterrecite.ui.home.activity

import android.os.Bundle
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.viewmodel.WelcomeViewModel

/** The launcher: initialises the app and, once it may continue, goes on to the home screen. */
class WelcomeActivity : BaseActivity<WelcomeViewModel>() {

    override fun layoutId() = R.layout.activity_welcome

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        viewModel.initApp()
    }

    override fun createObserver() {
        viewModel.isIntSucces.observe(this) {
            if (it) finish()
        }
    }
}
