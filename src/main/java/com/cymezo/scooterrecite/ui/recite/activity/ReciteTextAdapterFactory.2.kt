package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.recite.adapter.ReciteEnglishAdapter

/**
 * Each call builds a new adapter, so no list state is shared.
 */
val ReciteTextAdapterFactory = { ReciteEnglishAdapter() }
