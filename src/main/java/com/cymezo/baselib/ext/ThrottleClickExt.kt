package com.cymezo.baselib.ext

import android.view.View

/** A click listener that ignores a tap coming less than [interval] ms after the last one it ran. */
fun View.throttleClick(interval: Long = 500, block: (View) -> Unit) {
    // lastClick belongs to this listener alone. Starting at 0 lets the first tap through.
    var lastClick = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClick >= interval) {
            lastClick = now
            block(it)
        }
    }
}
