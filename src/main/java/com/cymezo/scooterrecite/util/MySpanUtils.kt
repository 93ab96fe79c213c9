package com.cymezo.scooterrecite.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.SuperscriptSpan
import android.widget.TextView
import com.cymezo.scooterrecite.ui.recite.core.MyUnderlineSpan

/**
 * Builds a TextView's styled text piece by piece, like utilcode's SpanUtils: append a piece, then
 * each set* call styles that last piece; create() puts the text on the TextView. Besides, it can
 * underline a piece in a colour (setUnderlineColor), as the recite text does.
 */
class MySpanUtils private constructor(private val textView: TextView) {

    /**
     * One builder holds the whole text. create() gives this same instance to the TextView and to
     * the caller.
     */
    private val builder = SpannableStringBuilder()

    // Where the last appended piece begins
    private var pieceStart = 0
    /**
     * Set once any piece is clickable, so create() sets the link movement method only when it is
     * needed.
     */
    private var hasClickSpan = false

    /**
     * A null text appends nothing but still starts a new, empty piece.
     */
    fun append(text: CharSequence?): MySpanUtils {
        pieceStart = builder.length
        builder.append(text ?: "")
        return this
    }

    /** Appends text and a line break, styled as one piece. */
    fun appendLine(text: CharSequence?): MySpanUtils {
        // append sets pieceStart, so a later span also covers the added line break.
        append(text)
        builder.append('\n')
        return this
    }

    fun setForegroundColor(color: Int) = span(ForegroundColorSpan(color))

    fun setFontSize(sizePx: Int) = span(AbsoluteSizeSpan(sizePx))

    fun setSuperscript() = span(SuperscriptSpan())

    fun setStrikethrough() = span(StrikethroughSpan())

    fun setUnderlineColor(color: Int) = span(MyUnderlineSpan(color))

    fun setClickSpan(clickSpan: ClickableSpan): MySpanUtils {
        hasClickSpan = true
        return span(clickSpan)
    }

    fun create(): SpannableStringBuilder {
        // Links only react to taps with this movement method.
        if (hasClickSpan) textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = builder
        return builder
    }

    private fun span(what: Any): MySpanUtils {
        // EXCLUSIVE_EXCLUSIVE keeps later appended text out of this span. Styling an empty piece
        // gives an empty span.
        builder.setSpan(what, pieceStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView) = MySpanUtils(textView)
    }
}
