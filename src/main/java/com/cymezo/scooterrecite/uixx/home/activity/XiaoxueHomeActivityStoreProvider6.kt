/*
 * Zero-argument function object returning the given activity's ViewModelStore whenever it is
 * invoked.
 */
package com.cymezo.scooterrecite.uixx.home.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class XiaoxueHomeActivityStoreProvider6(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
