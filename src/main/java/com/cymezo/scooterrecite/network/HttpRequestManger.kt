/*
 * Holds one ApiService for the app, built on first use against Config.BASE_URL.
 */
package com.cymezo.scooterrecite.network

import com.cymezo.scooterrecite.config.Config

object HttpRequestManger {
    val apiService: ApiService by lazy { NetworkApi.instance.getApi(ApiService::class.java, Config.BASE_URL) }
}
