package com.cymezo.scooterrecite

import android.app.Activity
import com.cymezo.scooterrecite.ui.home.activity.WelcomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The program's start (README): the backend stand-in, then the launcher under Robolectric, following
 * the screens it starts, printing the screen it lands on and the texts that screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        println("backend stand-in at ${backend.url}")
        var activity: Activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        while (true) {
            val current = activity
            // the screen finishes, starts the next one, or stays (the one the start lands on)
            runCatching { waitUntil(5_000) { current.isFinishing || shadowOf(current).peekNextStartedActivity() != null } }
            // nextStartedActivity takes the intent off the queue; peekNextStartedActivity above
            // leaves it there.
            val next = shadowOf(current).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            // Building with the started intent passes its extras on to the next screen.
            activity = Robolectric.buildActivity(cls, next).setup().get()
        }
        waitUntil(2_000) { true }
        println("screen: ${activity.javaClass.simpleName}${if (activity.isFinishing) " (finished)" else ""}")
        texts(activity.window.decorView).filter { it.isNotBlank() }.forEach { println("  $it") }
    }

}
