/*
 * Holds a lambda that builds a new XiaoxueVersionAdapter on every call.
 */
package com.cymezo.scooterrecite.uixx.home.activity

import com.cymezo.scooterrecite.uixx.home.adapter.XiaoxueVersionAdapter

private val versionAdapterInit = { XiaoxueVersionAdapter() }
