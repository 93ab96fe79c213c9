/*
 * Launches block on the main dispatcher in the activity's scope; any Throwable it throws goes to
 * error instead of propagating.
 */
package com.cymezo.baselib.ext

import com.cymezo.baselib.base.activity.BaseVmActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun BaseVmActivity<*>.launchTryException(block: suspend () -> Unit, error: suspend (e: Throwable) -> Unit) {
    launch(Dispatchers.Main) {
        try {
            block()
        } catch (e: Throwable) {
            error(e)
        }
    }
}
