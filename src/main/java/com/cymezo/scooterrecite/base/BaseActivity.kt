package com.cymezo.scooterrecite.base

import com.cymezo.baselib.base.activity.BaseVmActivity
import com.cymezo.baselib.base.viewModel.BaseViewModel

abstract class BaseActivity<VM : BaseViewModel> : BaseVmActivity<VM>() {
    val viewModel: VM get() = mViewModel
}
