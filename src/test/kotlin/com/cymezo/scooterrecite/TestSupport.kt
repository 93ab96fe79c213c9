package com.cymezo.scooterrecite

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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

/** The texts of the visible text views under [view]. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The texts of [list]'s rows, once laid out on a phone-sized screen. */
fun shownTexts(list: RecyclerView): List<String> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, 4000)
    return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
}

/** The shown popups (XPopup puts them over the activity's views) of the given type. */
fun <T : View> Activity.popups(type: Class<T>): List<T> {
    val found = mutableListOf<T>()
    fun walk(v: View) {
        if (type.isInstance(v) && v.isShown) found += type.cast(v)!!
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(window.decorView)
    return found
}

inline fun <reified T : View> Activity.popups(): List<T> = popups(T::class.java)
