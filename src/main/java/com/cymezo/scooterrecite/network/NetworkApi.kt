/*
 * Configures the main API client as a lazily created shared instance. Its OkHttp client runs the
 * header interceptor, a redacting body logger and AppInterceptor in that order, with 20-second
 * timeouts and Gson conversion.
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

class NetworkApi : BaseNetworkApi() {
    override fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        // Added before the logger, so the logged requests already carry the token and key headers
        // it sets, which is why the logger below redacts them.
        builder.addInterceptor(MyHeadInterceptor())
        builder.addInterceptor(okHttpLogIntercept)
        builder.addInterceptor(AppInterceptor())

        builder.connectTimeout(20L, TimeUnit.SECONDS)
        builder.readTimeout(20L, TimeUnit.SECONDS)
        builder.writeTimeout(20L, TimeUnit.SECONDS)

        return builder
    }

    override fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder {
        builder.addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        return builder
    }

    companion object {
        /**
         * SYNCHRONIZED lazy initialisation makes concurrent first callers share a single
         * NetworkApi.
         */
        val instance: NetworkApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetworkApi() }
    }

    // Keep credential headers out of the request log
    private val okHttpLogIntercept = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
        redactHeader("Authorization")
        redactHeader("HisenseKey")
    }

}
