/*
 * Like the A variant, each invoke hands viewModels() the wrapped activity's current ViewModelStore
 * without holding it here.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * 英语背诵
 *
 * viewModels() 使用的 activity 的 ViewModelStore
 *
 */
class ViewModelStoreProviderB(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {
    override operator fun invoke() = activity.viewModelStore
}
