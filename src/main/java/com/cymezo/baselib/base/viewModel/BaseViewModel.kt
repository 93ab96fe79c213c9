package com.cymezo.baselib.base.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymezo.baselib.ext.showToast as toastMessage

open class BaseViewModel : ViewModel() {

    /** A loading message for the screen to show, or null to hide its loading dialog. */
    val loadingChange = MutableLiveData<String?>()

    fun showToast(msg: String?) = toastMessage(msg)

    fun dismissLoading() {
        // postValue lets this be called off the main thread. The observer receives the null on a
        // later main-thread pass.
        loadingChange.postValue(null)
    }
}
