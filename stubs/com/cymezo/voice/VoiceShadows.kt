/*
 * Stand-in for the app's native speech recognizers (libChineseVoice.so, libEnglishVoice.so, not in the
 * project): Robolectric shadows of ChineseVoice and EnglishVoice, registered in robolectric.properties.
 * They hear speech carried in the microphone's samples: each non-zero 16-bit sample is one UTF-16
 * character of what was said, and silence (zero samples) says nothing. A chunk that brings new words
 * makes addStream / add_fragment answer 1, and inference / getResults then answer those words once.
 */
package com.cymezo.voice

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The words carried in the first [size] samples of [buffer]. */
private fun heard(buffer: ShortArray, size: Int): String =
    buffer.take(size).filter { it.toInt() != 0 }.map { it.toInt().toChar() }.joinToString("")

@Implements(ChineseVoice::class)
class ShadowChineseVoice {
    private var words = ""

    @Implementation
    fun initModel(modelPath: String): Long = 1L

    @Implementation
    fun addStream(addr: Long, buffer: ShortArray, size: Int, ifEnd: Boolean): Int {
        words = heard(buffer, size)
        return if (words.isEmpty()) 0 else 1
    }

    @Implementation
    fun inference(addr: Long): String = words.also { words = "" }
}

@Implements(EnglishVoice::class)
class ShadowEnglishVoice {
    private var words = ""

    @Implementation
    fun prepareText(textInfo: String): Boolean = textInfo.isNotBlank()

    @Implementation
    fun initModel(modelPath: String): Boolean = true

    @Implementation
    fun add_fragment(buffer: ShortArray, size: Int, ifEnd: Boolean): Int {
        words = heard(buffer, size)
        return if (words.isEmpty()) 0 else 1
    }

    @Implementation
    fun getResults(): String = words.also { words = "" }
}
