/*
 * Handles each recorded chunk: feeds it to the Chinese recognizer, sends any inference results to
 * the activity on state 1, then appends the bytes to the shared output stream.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import com.cymezo.scooterrecite.util.recordUtil.RecordStreamListener
import com.cymezo.voice.ChineseVoice
import java.io.FileOutputStream
import java.io.IOException
import kotlin.jvm.internal.Ref

/** 开始录制音频时使用的录音数据监听器 */
class ChineseStartRecordListener(
    private val activity: XiaoxueReciteMainActivityV2,
    private val fileRef: Ref.ObjectRef<FileOutputStream>
) : RecordStreamListener {
    override fun recordOfByte(data: ByteArray?, begin: Int, end: Int) {
        // A null chunk is dropped, so nothing is recognized or saved.
        data ?: return
        val state = ChineseVoice.addStream(data, false)
        if (state == 1) {
            // A null inference result is not sent.
            val results = ChineseVoice.inference()
            if (results != null) {
                // 返回值为 1 时发送识别结果
                activity.send(results)
            }
        }
        try {
            // The caller must assign the stream first; otherwise this throws NullPointerException,
            // which the catch does not handle.
            fileRef.element!!.write(data)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
