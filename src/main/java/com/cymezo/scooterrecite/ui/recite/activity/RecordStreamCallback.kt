/*
 * Feeds each non-null recorded chunk to EnglishVoice before appending it to the file stream, so
 * recognition still sees audio whose write fails.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.blankj.utilcode.util.LogUtils
import com.cymezo.scooterrecite.util.recordUtil.RecordStreamListener
import com.cymezo.voice.EnglishVoice
import java.io.FileOutputStream
import java.io.IOException

/**
 * Receives recorded audio chunks, feeding each to the recognizer and appending it to the file
 * stream.
 */
class RecordStreamCallback(
    private val activity: ReciteEnglishMainActivity,
    private val stream: FileOutputStream
) : RecordStreamListener {
    override fun recordOfByte(data: ByteArray?, begin: Int, end: Int) {
        if (data == null) return
        val type = EnglishVoice.addStream(data, false)
        // Only an addStream result of 1 forwards the recognizer's current results to the activity.
        if (type == 1) {
            LogUtils.d("addStream:" + type)
            activity.sendMessage(EnglishVoice.getResults())
        }
        // Write errors are printed and swallowed, so recording continues.
        try {
            stream.write(data)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
