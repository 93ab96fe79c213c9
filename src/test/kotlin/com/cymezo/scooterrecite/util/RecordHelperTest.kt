/*
 * Runs RecordHelper against Robolectric's ShadowAudioRecord, fed by the test Microphone. It
 * records once with createAudio and explicit 16 kHz mono 16-bit settings, and once with
 * createDefaultAudio and startRecord(listener, false). Each run waits until the listener has
 * counted at least one chunk, then stops and expects STATUS_NO_READY again.
 */
package com.cymezo.scooterrecite.util

import android.media.AudioFormat
import android.media.MediaRecorder
import com.cymezo.scooterrecite.Microphone
import com.cymezo.scooterrecite.util.recordUtil.RecordHelper
import com.cymezo.scooterrecite.util.recordUtil.RecordStreamListener
import com.cymezo.scooterrecite.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import java.util.concurrent.atomic.AtomicInteger

/** RecordHelper on the test microphone: each way of starting records, and a stop releases the recorder. */
@RunWith(RobolectricTestRunner::class)
class RecordHelperTest {

    @Test
    fun customAndUnsavedRecordingsStartAndStop() {
        ShadowAudioRecord.setSource(Microphone())
        val chunks = AtomicInteger()
        val listener = object : RecordStreamListener {
            override fun recordOfByte(data: ByteArray?, begin: Int, end: Int) {
                chunks.incrementAndGet()
            }
        }

        val custom = RecordHelper()
        custom.createAudio("custom", MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        custom.startRecord(listener)
        // Chunks are counted through an atomic counter and polled, so the check waits for the
        // first chunk instead of reading the count once.
        waitUntil { chunks.get() > 0 }
        custom.stopRecord()
        assertEquals(RecordHelper.Status.STATUS_NO_READY, custom.getStatus())

        // Resets the count so the second recorder must deliver a chunk of its own; otherwise the
        // shared listener would still hold the first recorder's count.
        chunks.set(0)
        val unsaved = RecordHelper()
        unsaved.createDefaultAudio("unsaved")
        unsaved.startRecord(listener, false)
        waitUntil(timeoutMs = 3_000) { chunks.get() > 0 }
        unsaved.stopRecord()
        assertEquals(RecordHelper.Status.STATUS_NO_READY, unsaved.getStatus())
    }
}
