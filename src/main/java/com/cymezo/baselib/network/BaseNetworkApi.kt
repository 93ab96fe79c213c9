/*
 * Builds a Retrofit service. getApi makes an OkHttp client through the subclass's
 * setHttpClientBuilder, then wraps it in a Retrofit with the given base URL, which
 * setRetrofitBuilder customises.
 */
package com.cymezo.baselib.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit

/** Builds Retrofit services; subclasses add their interceptors, timeouts and converters. */
abstract class BaseNetworkApi {

    fun <T> getApi(serviceClass: Class<T>, baseUrl: String): T {
        // Each call builds a new client and Retrofit instance.
        val client = setHttpClientBuilder(OkHttpClient.Builder()).build()
        return setRetrofitBuilder(Retrofit.Builder().baseUrl(baseUrl).client(client)).build().create(serviceClass)
    }

    abstract fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder

    abstract fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder
}
