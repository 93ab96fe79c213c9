package com.cymezo.scooterrecite.uixx.home.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * The store is deferred because ComponentActivity throws before it is attached.
 */
private fun viewModelStoreProvider(activity: ComponentActivity): () -> ViewModelStore =
    { activity.viewModelStore }
