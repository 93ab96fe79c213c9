package com.cymezo.scooterrecite.ui.recite.core

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/**
 * Underlines the span's text in the given color, falling back to a plain underline
 * when the colored underline is not available.
 */
class MyUnderlineSpan(underlineColor: Int): CharacterStyle(), UpdateAppearance{
    val mColor: Int = underlineColor

    override fun updateDrawState(paint: TextPaint?) {
        try {
            // setUnderlineText(int, float) is looked up by reflection; any failure to find or call
            // it falls back to a plain underline. 2f is the thickness.
            val method = TextPaint::class.java.getMethod("setUnderlineText", Integer.TYPE, java.lang.Float.TYPE)
            method.invoke(paint, mColor, 2f)
        }catch (e: Exception){
            paint!!.isUnderlineText = true
        }
    }

}
