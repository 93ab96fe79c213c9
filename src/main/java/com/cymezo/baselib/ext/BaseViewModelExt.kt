package com.cymezo.baselib.ext

import androidx.lifecycle.viewModelScope
import com.cymezo.baselib.base.viewModel.BaseViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Runs a server call in the ViewModel's scope: success gets the parsed reply, error any exception
 * the call throws (no connection, an HTTP error status, a reply that can't be parsed).
 */
fun <T> BaseViewModel.request(
    block: suspend () -> T,
    success: (T) -> Unit,
    error: (Throwable) -> Unit = {}
) {
    viewModelScope.launch {
        val result = try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            error(e)
            return@launch
        }
        success(result)
    }
}
