package com.cymezo.scooterrecite

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import server.BackendServer
import java.util.concurrent.LinkedBlockingQueue

/** The backend stand-in of this test run, started once, with Config.BASE_URL pointed at it. */
val backend: BackendServer get() = BackendServer.startShared()

/**
 * Runs the main looper until [done] holds, while replies from the backend arrive on other threads; with
 * [clockMs], the clock moves on that much each turn, so that sounds play to their end.
 */
fun waitUntil(timeoutMs: Long = 10_000, clockMs: Long = 0, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        if (clockMs > 0) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(clockMs))
        else shadowOf(Looper.getMainLooper()).idle()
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

/**
 * The microphone, for ShadowAudioRecord.setSource: silence at its real pace (100 ms a read), and in the next
 * read each text given to [say], as the recognizers' stand-in hears speech (a 16-bit sample a character).
 */
class Microphone : ShadowAudioRecord.AudioRecordSource {
    private val speech = LinkedBlockingQueue<String>()

    fun say(text: String) = speech.add(text)

    override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
        Thread.sleep(100)
        audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
        speech.poll()?.forEachIndexed { i, c ->
            audioData[offsetInBytes + 2 * i] = c.code.toByte()
            audioData[offsetInBytes + 2 * i + 1] = (c.code shr 8).toByte()
        }
        return sizeInBytes
    }
}
