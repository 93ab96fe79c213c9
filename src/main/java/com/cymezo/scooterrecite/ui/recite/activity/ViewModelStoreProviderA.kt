/*
 * Supplies viewModels() with the wrapped activity's ViewModelStore, read from the activity each
 * time the function is invoked.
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
class ViewModelStoreProviderA(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {
    override operator fun invoke() = activity.viewModelStore
}
