/*
 * Defers reading the activity's default ViewModel factory until the returned lambda is invoked.
 */
package com.cymezo.scooterrecite.uixx.home.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

private fun viewModelFactoryProvider(activity: ComponentActivity): () -> ViewModelProvider.Factory =
    { activity.defaultViewModelProviderFactory }
