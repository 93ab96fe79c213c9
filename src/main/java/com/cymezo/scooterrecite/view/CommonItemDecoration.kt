package com.cymezo.scooterrecite.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space between list rows: [horizontal] px after each row's end, [vertical] px below each row. */
class CommonItemDecoration(private val horizontal: Int, private val vertical: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every row, the last one too, gets the same offsets; left and top stay 0, so the first
        // row sits on the list's edge.
        outRect.set(0, 0, horizontal, vertical)
    }
}
