/*
 * Zero-argument function object giving the wrapped activity's default ViewModelProvider.Factory,
 * read from the activity on every call.
 */
package com.cymezo.scooterrecite.uixx.home.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class XiaoxueHomeActivityFactoryProvider3(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke() = activity.defaultViewModelProviderFactory
}
