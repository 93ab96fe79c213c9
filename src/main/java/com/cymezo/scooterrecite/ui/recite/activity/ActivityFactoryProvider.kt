/*
 * Wraps a ComponentActivity as a no-argument function returning its default
 * ViewModelProvider.Factory, read on each call.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProvider(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
