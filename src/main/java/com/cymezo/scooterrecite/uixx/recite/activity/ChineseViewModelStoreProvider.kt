/*
 * Implements a no-argument function type that returns the activity's ViewModelStore each time it
 * is called.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/** 获取 [ComponentActivity] 中使用的默认 [ViewModelStore] */
class ChineseViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
