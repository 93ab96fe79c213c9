/*
 * Supplies the given activity's default ViewModel factory as a no-argument function, reading it on
 * each call.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class DefaultViewModelFactoryLambda(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke() = activity.defaultViewModelProviderFactory
}
