/*
 * Holds a lambda that builds a new XiaoxueUserImportAdapter on every call.
 */
package com.cymezo.scooterrecite.uixx.home.activity

import com.cymezo.scooterrecite.uixx.home.adapter.XiaoxueUserImportAdapter

private val importAdapterInit = { XiaoxueUserImportAdapter() }
