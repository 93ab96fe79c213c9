/*
 * Holds a lambda that builds a new XiaoxueHomeAdapter on every call.
 */
package com.cymezo.scooterrecite.uixx.home.activity

import com.cymezo.scooterrecite.uixx.home.adapter.XiaoxueHomeAdapter

private val adapterInit = { XiaoxueHomeAdapter() }
