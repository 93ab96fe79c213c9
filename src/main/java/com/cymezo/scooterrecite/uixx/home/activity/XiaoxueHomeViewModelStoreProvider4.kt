package com.cymezo.scooterrecite.uixx.home.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * ViewModels kept here live until the activity finishes, surviving configuration changes.
 */
private fun viewModelStoreProvider(activity: ComponentActivity): () -> ViewModelStore =
    { activity.viewModelStore }
