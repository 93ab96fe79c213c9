/*
 * Holds a lambda that builds a new XiaoxueRecommendAdapterV2 on every call.
 */
package com.cymezo.scooterrecite.uixx.home.activity

import com.cymezo.scooterrecite.uixx.home.adapter.XiaoxueRecommendAdapterV2

private val recommendAdapterInit = { XiaoxueRecommendAdapterV2() }
