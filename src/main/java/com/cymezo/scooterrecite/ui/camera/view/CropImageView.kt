/*
 * An image view on which a drag draws a white rectangle. Each touch sequence starts a new frame
 * from its down point. cropRect maps that frame from view coordinates back into the drawable's
 * pixels through the inverse of the image matrix.
 */
package com.cymezo.scooterrecite.ui.camera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image on which the user drags a frame around the part to keep. [cropRect] gives that frame
 * in the image's own pixels, or null while no frame is drawn.
 */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private val frame = RectF()
    private var hasFrame = false
    private var startX = 0f
    private var startY = 0f
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        // A 3 dp stroke, converted to pixels with the screen density.
        strokeWidth = 3 * resources.displayMetrics.density
        color = Color.WHITE
    }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                // A new touch hides the old frame until the drag grows past the size threshold.
                hasFrame = false
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                frame.set(minOf(startX, event.x), minOf(startY, event.y), maxOf(startX, event.x), maxOf(startY, event.y))
                // Frames 10 px or less wide or tall count as taps, so a plain tap clears the
                // frame.
                hasFrame = frame.width() > 10 && frame.height() > 10
                invalidate()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (hasFrame) canvas.drawRect(frame, paint)
    }

    /** Drops the frame, so the whole image is kept. */
    fun clearFrame() {
        hasFrame = false
        invalidate()
    }

    fun cropRect(): Rect? {
        val drawable = drawable ?: return null
        if (!hasFrame) return null
        val inverse = Matrix()
        if (!imageMatrix.invert(inverse)) return null
        // Touch points include the padding, while the image matrix maps drawable pixels into the
        // content area, so the padding is taken off before inverting.
        val mapped = RectF(frame.left - paddingLeft, frame.top - paddingTop, frame.right - paddingLeft, frame.bottom - paddingTop)
        inverse.mapRect(mapped)
        // Clamped to the drawable's size because, under FIT_CENTER, the frame can reach past the
        // picture's edges; for example, a frame starting left of the picture maps to a negative x
        // and becomes 0.
        val rect = Rect(
            mapped.left.toInt().coerceAtLeast(0), mapped.top.toInt().coerceAtLeast(0),
            mapped.right.toInt().coerceAtMost(drawable.intrinsicWidth), mapped.bottom.toInt().coerceAtMost(drawable.intrinsicHeight)
        )
        // A frame lying wholly outside the picture clamps to zero or negative size and gives null,
        // which makes CropActivity send the whole photo.
        return if (rect.width() > 0 && rect.height() > 0) rect else null
    }
}
