package com.cymezo.baselib.base.viewModel

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
