/*
 * Takes recorded audio chunks, feeds each one to the speech engine, passes any inference result to
 * the activity, then appends the chunk to a shared output file.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.util.recordUtil.RecordStreamListener
import com.cymezo.voice.ChineseVoice
import java.io.FileOutputStream
import java.io.IOException
import kotlin.jvm.internal.Ref

class RecordStreamHandler(
    private val outputStream: Ref.ObjectRef<FileOutputStream>,
    private val activity: ReciteMainActivity
) : RecordStreamListener {
    override fun recordOfByte(data: ByteArray?, begin: Int, end: Int) {
        if (data == null) return
        // The whole array is fed and written, ignoring begin and end; only a return of 1 fetches a
        // result.
        val feedResult = ChineseVoice.feedAudio(data, false)
        if (feedResult == 1) {
            val result = ChineseVoice.getInferenceResult()
            if (result != null) {
                activity.sendFor(result)
            }
        }

        try {
            // The stream is read through the ref on each call; a failed write is only logged, and
            // later chunks keep coming.
            outputStream.element.write(data)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
