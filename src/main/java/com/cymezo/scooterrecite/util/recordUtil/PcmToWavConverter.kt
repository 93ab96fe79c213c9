package com.cymezo.scooterrecite.util.recordUtil

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Wraps a recording in a WAV file so the player can read it: a 44-byte RIFF/WAVE header for PCM as
 * RecordHelper records it (16 kHz, mono, 16-bit little-endian), then the PCM bytes unchanged.
 */
object PcmToWavConverter {

    const val SAMPLE_RATE = 16000
    const val CHANNELS = 1
    const val BITS_PER_SAMPLE = 16
    const val HEADER_SIZE = 44

    /**
     * Writes wavPath from pcmPath, replacing any earlier file; with deletePcm the PCM file is
     * removed afterwards. Returns false when the PCM can't be read or the WAV
     * can't be written.
     */
    fun convert(pcmPath: String, wavPath: String, deletePcm: Boolean): Boolean {
        val pcmFile = File(pcmPath)
        return try {
            pcmFile.inputStream().use { input ->
                File(wavPath).outputStream().use { output ->
                    output.write(header(pcmFile.length()))
                    input.copyTo(output)
                }
            }
            // The PCM is deleted only after both streams closed without error. A failure keeps it.
            if (deletePcm) pcmFile.delete()
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /** The header for dataLength bytes of PCM; the RIFF sizes count from byte 8 and 44. */
    fun header(dataLength: Long): ByteArray {
        // 16-bit mono is 2 bytes per frame, so 32000 bytes per second at 16 kHz.
        val blockAlign = CHANNELS * BITS_PER_SAMPLE / 8
        return ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray(Charsets.US_ASCII))
            .putInt((HEADER_SIZE - 8 + dataLength).toInt())
            .put("WAVE".toByteArray(Charsets.US_ASCII))
            .put("fmt ".toByteArray(Charsets.US_ASCII))
            .putInt(16) // size of this fmt chunk
            .putShort(1) // PCM
            .putShort(CHANNELS.toShort())
            .putInt(SAMPLE_RATE)
            .putInt(SAMPLE_RATE * blockAlign) // bytes per second
            .putShort(blockAlign.toShort())
            .putShort(BITS_PER_SAMPLE.toShort())
            .put("data".toByteArray(Charsets.US_ASCII))
            .putInt(dataLength.toInt())
            .array()
    }
}
