package com.cymezo.voice

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the native English recognizer (libEnglishVoice.so, not in the project), registered for every
 * run in robolectric.properties: it takes any non-empty text to listen for, and recognizes nothing.
 */
@Implements(EnglishVoice::class)
class ShadowEnglishVoice {
    @Implementation
    fun prepareText(textInfo: String): Boolean = textInfo.isNotBlank()
}
