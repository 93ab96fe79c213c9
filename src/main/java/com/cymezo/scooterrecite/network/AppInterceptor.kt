package com.cymezo.scooterrecite.network

import android.content.Intent
import com.cymezo.scooterrecite.App
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.util.CacheUtil
import okhttp3.Interceptor
import okhttp3.Response

/**
 * A 401 reply to a stored session means its token is no longer valid: it is dropped with the cached
 * user, and the login opens "from the interceptor", which goes on to the home screen once signed in.
 */
class AppInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // A 401 sent without a stored token passes through untouched. Once the token is cleared,
        // later 401s skip this branch.
        if (response.code == 401 && !CacheUtil.getToken().isNullOrEmpty()) {
            CacheUtil.setToken(null)
            CacheUtil.setUserInfo(null)
            // NEW_TASK is required because this starts from the application context, not an
            // activity.
            App.instance().startActivity(Intent(App.instance(), QuickLoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("fromwhere", QuickLoginActivity.TYPE_FROM_INTERCEPTOR))
        }
        // The 401 response still goes back to the caller.
        return response
    }
}
