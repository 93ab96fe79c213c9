package com.cymezo.scooterrecite.util.dragselect

/**
 * Turns the ranges a [DragSelectTouchListener] reports into selection changes of the list, through a
 * [SelectionHandler] that the list's owner implements.
 */
class DragSelectionProcessor(private val handler: SelectionHandler) {

    enum class Mode {
        /** The whole drag selects, or deselects, according to the state of the item where it began. */
        FirstItemDependent
    }

    interface SelectionHandler {
        fun isSelected(index: Int): Boolean
        fun updateSelection(start: Int, end: Int, isSelected: Boolean, calledFromOnStart: Boolean)
        fun getSelection(): MutableList<Int>
    }

    interface SelectionListener {
        fun onSelectionStarted(start: Int, startState: Boolean)
        fun onSelectionFinished(end: Int)
    }

    private var mode = Mode.FirstItemDependent
    private var listener: SelectionListener? = null
    private var startState = false

    fun setMode(mode: Mode): DragSelectionProcessor {
        this.mode = mode
        return this
    }

    fun setSelectionListener(listener: SelectionListener): DragSelectionProcessor {
        this.listener = listener
        return this
    }

    fun onSelectionStarted(start: Int) {
        // The first item's state decides the direction of the whole drag, and that item is flipped
        // at once.
        startState = handler.isSelected(start)
        listener?.onSelectionStarted(start, startState)
        handler.updateSelection(start, start, !startState, true)
    }

    /** Items [start, end] came into the dragged range ([isSelected]) or left it. */
    fun onSelectChange(start: Int, end: Int, isSelected: Boolean) {
        // Entering the range sets the opposite of startState, and leaving sets startState. For
        // example, a drag begun on an unselected item selects what it enters and deselects what it
        // leaves.
        handler.updateSelection(start, end, if (isSelected) !startState else startState, false)
    }

    fun onSelectionFinished(end: Int) {
        listener?.onSelectionFinished(end)
    }
}
