package com.cymezo.baselib.ext

import androidx.lifecycle.viewModelScope
import com.cymezo.baselib.base.viewModel.BaseViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Runs a server call in the ViewModel's scope: success gets the parsed reply, error any exception
 * the call throws (no connection, an HTTP error status, a reply that can't be parsed). With
 * isShowDialog the screen shows its loading dialog until the call ends.
 */
fun <T> BaseViewModel.request(
    block: suspend () -> T,
    success: (T) -> Unit,
    error: (Throwable) -> Unit = {},
    isShowDialog: Boolean = false,
    loadingMessage: String = "请求网络中..."
) {
    viewModelScope.launch {
        // Uses value, not postValue, because viewModelScope runs on the main thread, so the dialog
        // shows before block starts.
        if (isShowDialog) loadingChange.value = loadingMessage
        val result = try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            if (isShowDialog) loadingChange.value = null
            error(e)
            return@launch
        }
        if (isShowDialog) loadingChange.value = null
        success(result)
    }
}
