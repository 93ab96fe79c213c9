/*
 * Handles each recorded chunk for English recitation: feeds it to the English recognizer, logs the
 * state, passes the results to sendReciteText on state 1, then appends the bytes to the shared
 * stream.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import com.blankj.utilcode.util.i0
import com.cymezo.scooterrecite.util.recordUtil.RecordStreamListener
import com.cymezo.voice.EnglishVoice
import java.io.FileOutputStream
import java.io.IOException
import kotlin.jvm.internal.Ref

/** 开始录制音频时使用的录音数据监听器 */
class EnglishStartRecordListener(
    private val activity: XiaoxueReciteEnglishMainActivityV2,
    private val fileRef: Ref.ObjectRef<FileOutputStream>
) : RecordStreamListener {
    override fun recordOfByte(data: ByteArray?, begin: Int, end: Int) {
        // A null chunk is dropped, so nothing is recognized or saved.
        data ?: return
        val state = EnglishVoice.feedAudio(data, false)
        i0.l("addStream:$state")
        if (state == 1) {
            // 返回值为 1 时发送识别结果
            sendReciteText(activity, EnglishVoice.getResults())
        }
        try {
            // If no stream is assigned yet, the chunk is still recognized but not saved.
            fileRef.element?.write(data)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
