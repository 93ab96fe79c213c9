/*
 * Covers three things under Robolectric. Sentence-end marks are found through containStr with
 * Config.sentenceSymbal and through AppUtils.isInList with Config.getSplitChars, while a comma is
 * not. MySpanUtils colours only the piece appended just before setForegroundColor.
 * AudioConverter.bytesToShorts turns recorded bytes into 16-bit samples.
 */
package com.cymezo.scooterrecite.util

import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.cymezo.scooterrecite.config.Config
import com.cymezo.voice.AudioConverter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Helpers the recite screens use on the text and on the recorded audio. */
@RunWith(RobolectricTestRunner::class)
class ReciteTextHelpersTest {

    @Test
    fun sentenceMarksAreFound() {
        assertTrue("春眠不觉晓。".containStr(Config.sentenceSymbal))
        assertFalse("春眠不觉晓，".containStr(Config.sentenceSymbal))
        assertTrue(AppUtils.isInList("？", Config.getSplitChars()))
        assertFalse(AppUtils.isInList("，", Config.getSplitChars()))
        assertTrue(AppUtils.isInList("\n", listOf("\r", "\n")))
    }

    @Test
    fun spanStylesOnlyTheLastPiece() {
        val tv = TextView(RuntimeEnvironment.getApplication())
        MySpanUtils.with(tv).append("仅需").append("3").setForegroundColor(Color.RED).append("位").create()

        assertEquals("仅需3位", tv.text.toString())
        val text = tv.text as Spanned
        val spans = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        assertEquals(1, spans.size)
        // The single span covers only index 2 to 3, the "3", so the colour applies to the last
        // appended piece and not to the text around it.
        assertEquals(2, text.getSpanStart(spans[0]))
        assertEquals(3, text.getSpanEnd(spans[0]))
    }

    @Test
    fun recordedBytesAreLittleEndianSamples() {
        // Pairs are read low byte first: 0x34,0x12 gives 0x1234, 0xFF,0xFF gives -1, and 0x00,0x80
        // gives -32768. The odd trailing 0x7F yields no sample, since only three shorts are
        // expected.
        val bytes = byteArrayOf(0x34, 0x12, 0xFF.toByte(), 0xFF.toByte(), 0x00, 0x80.toByte(), 0x7F)
        assertArrayEquals(shortArrayOf(0x1234, -1, Short.MIN_VALUE), AudioConverter.bytesToShorts(bytes))
    }
}
