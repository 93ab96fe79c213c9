package com.cymezo.scooterrecite.network

import com.cymezo.scooterrecite.util.CacheUtil
import okhttp3.Interceptor
import okhttp3.Response

/** A 401 reply means the stored token is no longer valid: it is dropped with the cached user. */
class AppInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == 401) {
            CacheUtil.setToken(null)
            CacheUtil.setUserInfo(null)
        }
        return response
    }
}
