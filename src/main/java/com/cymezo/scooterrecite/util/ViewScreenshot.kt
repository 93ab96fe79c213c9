/*
 * Renders views into bitmaps: a plain view at its current size, or a scrolling container at the
 * full height of its content.
 */
package com.cymezo.scooterrecite.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup

/**
 * 切割view和scrollView的拓展函数
 */
//切割view
fun View.captureView(): Bitmap {
    val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    Canvas(bmp).apply {
        // Filling white first makes transparent areas come out white.
        drawColor(Color.WHITE)
        draw(this)
    }
    return bmp
}

/** The same capture, called as captureView(view). */
@JvmName("captureViewOf")
fun captureView(view: View): Bitmap = view.captureView()

object ScreenshotUtil {
    /** Captures a ScrollView's or NestedScrollView's whole content; null while it has no size yet. */
    fun captureScrollView(scrollView: ViewGroup): Bitmap? = scrollView.screenshot()
}

//滚动布局截图
private fun ViewGroup.screenshot(): Bitmap? {
    var h = 0
    val childCount = childCount
    // Summing child heights gives a scroll view's full content length rather than its visible
    // height.
    for (i in 0 until childCount) {
        h += getChildAt(i).height
    }

    if (width == 0 || h == 0) return null
    //创建对应大小的bitmap
    val bitmap = Bitmap.createBitmap(width, h, Bitmap.Config.RGB_565)
    val canvas = Canvas(bitmap)
    val background = background
    if (background is ColorDrawable) {
        val color = background.color
        canvas.drawColor(color)
    }
    draw(canvas)
    return bitmap
}
