package com.cymezo.scooterrecite

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import server.BackendServer

/** The backend stand-in of this test run, started once, with Config.BASE_URL pointed at it. */
val backend: BackendServer get() = BackendServer.startShared()

/** Runs the main looper until [done] holds, while replies from the backend arrive on other threads. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
