package com.cymezo.scooterrecite.uixx.home.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Reading is deferred until invocation, so the activity must be attached by then.
 */
private fun viewModelFactoryProvider(activity: ComponentActivity): () -> ViewModelProvider.Factory =
    { activity.defaultViewModelProviderFactory }
