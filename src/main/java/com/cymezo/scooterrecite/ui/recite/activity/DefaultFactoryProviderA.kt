/*
 * Zero-argument function that gives viewModels() the wrapped activity's default
 * ViewModelProvider.Factory, fetched from the activity on every invoke.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * 英语背诵
 *
 * viewModels() 使用的默认 ViewModelProvider.Factory
 *
 */
class DefaultFactoryProviderA(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
    override operator fun invoke() = activity.defaultViewModelProviderFactory

}
