/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.umsdk:common, an event-reporting service). The
 * served jar cannot load on the JVM: its classes are version 51 without stack map frames, so the
 * verifier rejects MobclickAgent. Same call as the app makes; events are only logged, never sent.
 */
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context?, eventId: String) {
        Log.d("MobclickAgent", "event $eventId")
    }
}
