package com.cymezo.scooterrecite.uixx.home.viewmodel

import com.cymezo.baselib.base.viewModel.BaseViewModel

/**
 * ViewModel of the child-mode settings screen; the settings themselves are kept by CacheUtil.
 */
class XiaoxueSettingViewModel : BaseViewModel()
