/*
 * Same as the A variant: each invoke returns the wrapped activity's
 * defaultViewModelProviderFactory for viewModels(), with nothing cached here.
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
class DefaultFactoryProviderB(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
    override operator fun invoke() = activity.defaultViewModelProviderFactory
}
