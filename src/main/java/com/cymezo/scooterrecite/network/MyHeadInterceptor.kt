/*
 * Stamps each outgoing request with fixed JSON, connection, market and version headers, adds
 * optional key and Authorization headers read from CacheUtil, then passes the rebuilt request down
 * the chain.
 */
package com.cymezo.scooterrecite.network

import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.ScooterUtil
import okhttp3.Interceptor
import okhttp3.Response

class MyHeadInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder().apply {
            header("Content-Type", "application/json").build()
            header("Accept", "application/json").build()
            header("Connection", "close").build()
            header("Market", "vivo")
            header("Version", "2.5.1")

            // Any exception from the device check or the key lookup is swallowed, so the request
            // still goes out, just without the key header.
            runCatching {
                if (ScooterUtil.isHisense()) {
                    CacheUtil.getHisenseKey()?.let { header("HisenseKey", it) }
                }
            }

            val token = CacheUtil.getToken()
            // A null or empty token adds no Authorization header at all; otherwise the token is
            // sent as "JWT <token>".
            if (!token.isNullOrEmpty()) this.header("Authorization", "JWT $token")

        }

        return chain.proceed(builder.build())
    }
}
