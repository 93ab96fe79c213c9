/*
 * Implements a no-argument function type, so each call reads the activity's current default
 * factory rather than storing one.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/** 获取 [ComponentActivity] 中使用的默认 [ViewModelProvider.Factory] */
class ChineseDefaultViewModelFactory(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke() = activity.defaultViewModelProviderFactory
}
