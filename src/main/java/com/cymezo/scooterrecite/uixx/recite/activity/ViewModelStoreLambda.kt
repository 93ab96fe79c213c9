/*
 * Supplies the given activity's ViewModelStore as a no-argument function, reading it on each call.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreLambda(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
