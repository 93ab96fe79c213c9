/*
 * Configures a second client that adds only a full-body logger, so its requests carry none of
 * MyHeadInterceptor's headers. Unlike NetworkApi, it uses shorter timeouts, and it keeps the same
 * Gson conversion and shared lazy instance.
 */
package com.cymezo.scooterrecite.network

import com.google.gson.GsonBuilder
import com.cymezo.baselib.network.BaseNetworkApi
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

class NetworkOssApi : BaseNetworkApi() {
    override fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        builder.addInterceptor(okHttpLogIntercept)

        builder.connectTimeout(10L, TimeUnit.SECONDS)
        // A server that goes silent for 5 seconds mid-response fails the call, even though
        // connecting may take up to 10.
        builder.readTimeout(5L, TimeUnit.SECONDS)
        builder.writeTimeout(5L, TimeUnit.SECONDS)

        return builder
    }

    override fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder {
        builder.addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        return builder
    }

    companion object {
        val instance: NetworkOssApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetworkOssApi() }
    }

    private val okHttpLogIntercept = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }

}
