/*
 * Tracks a drag selection over a RecyclerView that begins only when startDragSelection is called.
 * While the drag is active, the listener takes over the list's touch stream and maps each move to
 * the adapter position under the finger. It reports each item that enters or leaves the range
 * between the anchor and that position to a DragSelectionProcessor. The range reported last is
 * kept between moves, so an item is reported only when its membership changes. Up or cancel ends
 * the drag and reports the last position. Optional auto-scroll moves the list while the finger is
 * in the top or bottom band.
 */
package com.cymezo.scooterrecite.util.dragselect

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

/**
 * Selects a range of a RecyclerView's items by dragging, once [startDragSelection] is called (from a long
 * press); scrolls the list while the finger is in the top or bottom hotspot.
 */
class DragSelectTouchListener : RecyclerView.OnItemTouchListener {

    /**
     * Receives start, per-item changes and finish. With none set, positions are still tracked, but
     * notifyRangeChange returns before reporting anything.
     */
    private var processor: DragSelectionProcessor? = null
    /**
     * The hotspot values are in dp; autoScroll multiplies them by the display density.
     */
    private var hotspotHeight = 0
    private var hotspotOffsetTop = 0
    private var hotspotOffsetBottom = 0
    private var autoScrollEnabled = false
    /**
     * When false, startDragSelection returns at once, so no drag ever becomes active.
     */
    private var selectionEnabled = true
    private var fromLongPress = true

    /**
     * True from startDragSelection until the next up or cancel; while true, onInterceptTouchEvent
     * claims the gesture.
     */
    private var active = false
    /**
     * start is the anchor and end follows the finger; both are adapter positions, and NO_POSITION
     * until a drag starts.
     */
    private var start = RecyclerView.NO_POSITION
    private var end = RecyclerView.NO_POSITION
    /**
     * lastStart..lastEnd is the ordered range already reported; notifyRangeChange compares the new
     * range with it.
     */
    private var lastStart = RecyclerView.NO_POSITION
    private var lastEnd = RecyclerView.NO_POSITION

    fun setSelectionProcessor(processor: DragSelectionProcessor) = apply { this.processor = processor }
    fun setHotspotHeight(dp: Int) = apply { hotspotHeight = dp }
    fun setHotspotOffsetTop(dp: Int) = apply { hotspotOffsetTop = dp }
    fun setHotspotOffsetBottom(dp: Int) = apply { hotspotOffsetBottom = dp }
    fun setAutoScrollEnabled(enabled: Boolean) = apply { autoScrollEnabled = enabled }
    fun setSelectionEnabled(enabled: Boolean) = apply { selectionEnabled = enabled }
    fun setFromLongPress(fromLongPress: Boolean) = apply { this.fromLongPress = fromLongPress }

    fun startDragSelection(position: Int) {
        // All four positions start equal, so the first range is the anchor alone and the first
        // move reports only items beyond it.
        if (!selectionEnabled || position == RecyclerView.NO_POSITION) return
        active = true
        start = position
        end = position
        lastStart = position
        lastEnd = position
        // The anchor lies inside every later range, so notifyRangeChange never reports it again;
        // the processor handles it here.
        processor?.onSelectionStarted(position)
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Intercepting only while active with a non-empty adapter sends the rest of the gesture to
        // onTouchEvent instead of the list's own scrolling.
        return active && rv.adapter != null && rv.adapter!!.itemCount > 0
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        if (!active) return
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Any scroll happens before the hit test, so the item under the finger is looked
                // up after it.
                if (autoScrollEnabled) autoScroll(rv, e.y)
                // A finger over a gap or off the rows changes nothing.
                val child = rv.findChildViewUnder(e.x, e.y) ?: return
                val position = rv.getChildAdapterPosition(child)
                // Repeated moves over the same item report nothing.
                if (position != RecyclerView.NO_POSITION && position != end) {
                    end = position
                    notifyRangeChange()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Clearing active first stops interception, and any later events are ignored.
                active = false
                processor?.onSelectionFinished(end)
            }
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    private fun autoScroll(rv: RecyclerView, y: Float) {
        // Example: hotspotHeight 56 dp at density 3 gives a 168 px band. With zero offsets on a
        // 1920 px list, y in 0..168 scrolls up 168 px and y in 1752..1920 scrolls down 168 px,
        // once per move event.
        val density = rv.resources.displayMetrics.density
        val hotspot = hotspotHeight * density
        val top = hotspotOffsetTop * density
        val bottom = rv.height - hotspotOffsetBottom * density
        if (y in top..top + hotspot) rv.scrollBy(0, -hotspot.toInt())
        else if (y in bottom - hotspot..bottom) rv.scrollBy(0, hotspot.toInt())
    }

    /** Reports the items that came into the range from start to end, and those that left it. */
    private fun notifyRangeChange() {
        val p = processor ?: return
        val newStart = min(start, end)
        val newEnd = max(start, end)
        // Example: anchor 5, last range 5..8, finger moves to 3. The new range is 3..5 and the
        // loop covers 3..8. Items 3 and 4 enter (true), 6 to 8 leave (false), and 5 is unchanged;
        // each item is reported singly as (i, i).
        for (i in min(newStart, lastStart)..max(newEnd, lastEnd)) {
            val inNew = i in newStart..newEnd
            val inLast = i in lastStart..lastEnd
            if (inNew != inLast) p.onSelectChange(i, i, inNew)
        }
        lastStart = newStart
        lastEnd = newEnd
    }
}
