package com.cymezo.scooterrecite.ui.recite.activity

import com.blankj.utilcode.util.i0
import com.cymezo.scooterrecite.util.recordUtil.RecordStreamListener
import com.cymezo.voice.EnglishVoice
import java.io.FileOutputStream
import java.io.IOException
import kotlin.jvm.internal.Ref

/**
 * Receives recorded audio chunks, feeding each to the recognizer and appending it to the file
 * stream held by fileRef.
 */
class RecordStreamCallback(
    private val activity: ReciteEnglishMainActivity,
    private val fileRef: Ref.ObjectRef<FileOutputStream>
) : RecordStreamListener {
    override fun recordOfByte(data: ByteArray?, begin: Int, end: Int) {
        if (data == null) return
        // Recognition runs before the write, so a write failure never skips feeding.
        val type = EnglishVoice.feedAudio(data, false)
        if (type == 1) {
            i0.l("addStream:" + type)
            activity.sendText(EnglishVoice.results)
        }
        try {
            // Writes the whole array; begin and end are ignored.
            fileRef.element.write(data)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
