package com.cymezo.baselib.ext

import com.cymezo.baselib.base.viewModel.BaseViewModel

/**
 * [request] with a block that runs after success or error ([complete]), the form the plan, import
 * and recommend view models call.
 */
fun <T> BaseViewModel.launch(
    block: suspend () -> T,
    success: (T) -> Unit,
    error: (Throwable) -> Unit = {},
    isShowDialog: Boolean = false,
    complete: () -> Unit = {}
) = request(block, { success(it); complete() }, { error(it); complete() }, isShowDialog)

/** [launch] under the name and completion parameter the recommend view model uses. */
fun <T> BaseViewModel.launchRequest(
    block: suspend () -> T,
    success: (T) -> Unit,
    error: (Throwable) -> Unit = {},
    isShowDialog: Boolean = false,
    onComplete: () -> Unit = {}
) = launch(block, success, error, isShowDialog, onComplete)

/** Shows a server message or an error text to the user. */
fun BaseViewModel.showError(msg: String?) = showToast(msg)

/** [showError] under the name the plan view model uses. */
fun BaseViewModel.showMessage(msg: String?) = showToast(msg)
