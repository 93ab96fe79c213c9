/*
 * Checks that PcmToWavConverter wraps a raw PCM file in a WAV container. The first test converts
 * 1000 known bytes without deleting the source, then reads the 44-byte little-endian header back
 * field by field and compares the payload byte for byte. The second test checks two cases: the
 * delete flag removes the source, and a missing source makes convert return false without creating
 * an output file.
 */
package com.cymezo.scooterrecite.util

import com.cymezo.scooterrecite.util.recordUtil.PcmToWavConverter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.nio.ByteBuffer
import java.nio.ByteOrder

class PcmToWavConverterTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun wavIsA44ByteHeaderFor16kMono16BitThenThePcm() {
        // Each byte holds its own index, wrapping past 127, so a shifted, cut or reordered payload
        // fails the final array comparison.
        val pcm = ByteArray(1000) { it.toByte() }
        val pcmFile = tmp.newFile("a.pcm").apply { writeBytes(pcm) }
        val wavFile = tmp.root.resolve("a.wav")

        PcmToWavConverter.convert(pcmFile.absolutePath, wavFile.absolutePath, false)

        val wav = wavFile.readBytes()
        assertEquals(44 + 1000, wav.size)
        val h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        fun tag(at: Int) = String(wav, at, 4, Charsets.US_ASCII)
        assertEquals("RIFF", tag(0))
        // The RIFF size counts everything after its own first eight bytes: 36 header bytes plus
        // the 1000 data bytes.
        assertEquals(36 + 1000, h.getInt(4))
        assertEquals("WAVE", tag(8))
        assertEquals("fmt ", tag(12))
        assertEquals(16, h.getInt(16))
        assertEquals(1, h.getShort(20).toInt()) // PCM
        assertEquals(1, h.getShort(22).toInt()) // mono
        assertEquals(16000, h.getInt(24))
        // 16000 samples per second times 2 bytes per mono 16-bit frame gives 32000.
        assertEquals(32000, h.getInt(28)) // bytes per second
        assertEquals(2, h.getShort(32).toInt()) // bytes per sample frame
        assertEquals(16, h.getShort(34).toInt())
        assertEquals("data", tag(36))
        assertEquals(1000, h.getInt(40))
        assertArrayEquals(pcm, wav.copyOfRange(44, wav.size))
        assertEquals(true, pcmFile.exists())
    }

    @Test
    fun deletePcmRemovesTheRecordingAndAMissingPcmWritesNothing() {
        val pcmFile = tmp.newFile("b.pcm").apply { writeBytes(ByteArray(10)) }
        PcmToWavConverter.convert(pcmFile.absolutePath, tmp.root.resolve("b.wav").absolutePath, true)
        assertFalse(pcmFile.exists())

        val missing = tmp.root.resolve("none.wav")
        assertFalse(PcmToWavConverter.convert(tmp.root.resolve("none.pcm").absolutePath, missing.absolutePath, false))
        assertFalse(missing.exists())
    }
}
