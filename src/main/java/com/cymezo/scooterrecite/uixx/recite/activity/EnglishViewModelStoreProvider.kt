/*
 * Supplies the activity's ViewModelStore on demand through a no-argument function type.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class EnglishViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
