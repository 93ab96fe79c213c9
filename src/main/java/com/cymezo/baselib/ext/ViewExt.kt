package com.cymezo.baselib.ext

import android.view.View

/** A click listener that ignores taps coming less than [time] ms after the last one it ran. */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClick >= time) {
            lastClick = now
            // The clicked view is this receiver, so the cast to T holds.
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}
