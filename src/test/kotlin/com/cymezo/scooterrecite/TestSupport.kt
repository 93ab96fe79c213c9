package com.cymezo.scooterrecite

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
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
    // Wall-clock time, because idleFor moves only the looper's simulated clock.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        // Throws IllegalStateException once the timeout has passed without [done] holding.
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        if (clockMs > 0) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(clockMs))
        else shadowOf(Looper.getMainLooper()).idle()
        // This sleep gives the threads carrying backend replies time to post to the main looper.
        Thread.sleep(10)
    }
}

/** The texts of the visible text views under [view]. */
/** How many scroll listeners [list] holds (RecyclerView keeps them in a private list). */
fun scrollListenerCount(list: RecyclerView): Int =
    (RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }.get(list) as List<*>?)?.size ?: 0

/** Taps [view] at its centre through its window, as a finger does: a view laid out 0 px wide gets no tap. */
fun tap(view: View) {
    // Idling first runs any pending layout, so the size check sees the view's current size.
    shadowOf(Looper.getMainLooper()).idle()
    // Fails if the view or any of its ancestors is hidden, or if the view has zero width or
    // height.
    check(view.isShown && view.width > 0 && view.height > 0) { "cannot tap $view: ${view.width}x${view.height}" }
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val time = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
        // DOWN and UP share one timestamp. Coordinates are window coordinates, so dispatch starts
        // at the root, as a real touch does.
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * A view that is not VISIBLE hides its whole subtree. Buttons and edit fields count, since they
 * are TextViews.
 */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The texts of [list]'s rows, once laid out on a phone-sized screen; then a list that had a place goes back to it, where it covers nothing. */
fun shownTexts(list: RecyclerView): List<String> {
    // Saved as left, top, width, height.
    val place = intArrayOf(list.left, list.top, list.width, list.height)
    // Exactly 1080 px wide and at most 4000 px tall, so every row that fits in 4000 px gets bound
    // and laid out.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, 4000)
    val shown = (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    // A list that was never laid out (width 0) is left at 1080x4000.
    if (place[2] == 0) return shown
    list.measure(View.MeasureSpec.makeMeasureSpec(place[2], View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(place[3], View.MeasureSpec.EXACTLY))
    list.layout(place[0], place[1], place[0] + place[2], place[1] + place[3])
    return shown
}

/** The shown popups (XPopup puts them over the activity's views) of the given type. */
fun <T : View> Activity.popups(type: Class<T>): List<T> {
    val found = mutableListOf<T>()
    fun walk(v: View) {
        // isShown needs every ancestor to be visible, so popups that have been dismissed but are
        // still attached are skipped.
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
        // This blocks the recorder's thread, not the main looper.
        Thread.sleep(100)
        audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
        // Each read takes at most one queued text. A character goes in as a little-endian sample;
        // for example 'A' (0x41) becomes bytes 0x41, 0x00.
        speech.poll()?.forEachIndexed { i, c ->
            audioData[offsetInBytes + 2 * i] = c.code.toByte()
            audioData[offsetInBytes + 2 * i + 1] = (c.code shr 8).toByte()
        }
        // Every read reports a full buffer, so the recorder never sees a short or failed read.
        return sizeInBytes
    }
}
