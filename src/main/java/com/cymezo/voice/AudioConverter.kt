package com.cymezo.voice

/**
 * Turns recorded PCM bytes into the 16-bit samples the recognizers take. The recorder records
 * 16-bit little-endian PCM, so every two bytes make one sample; an odd last byte is dropped.
 */
object AudioConverter {

    fun bytesToShorts(data: ByteArray): ShortArray {
        val shorts = ShortArray(data.size / 2)
        for (i in shorts.indices) {
            // The low byte is masked to 0..255 and the high byte keeps its sign. For example,
            // bytes 0x00, 0xFF give -256.
            val low = data[2 * i].toInt() and 0xFF
            val high = data[2 * i + 1].toInt()
            shorts[i] = ((high shl 8) or low).toShort()
        }
        return shorts
    }
}
