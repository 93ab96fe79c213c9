/*
 * Wraps a native streaming speech recognizer from the ChineseVoice library. init copies the model
 * from assets to external storage, loads it and keeps the returned native handle. addStream feeds
 * PCM bytes and inference reads the recognized text through that handle. Each wrapper checks the
 * handle first and logs an error when init has not run.
 */
package com.cymezo.voice

import android.content.Context
import android.util.Log
import java.io.File

object ChineseVoice  {

    const val TAG= "ChineseVoice"
    val mnnName = "wenet17.mnn"
    /**
     * Holds the handle from initModel; it stays null until init runs and is passed to every native
     * call.
     */
    var nativeChinese : Long? = null
    private external fun initModel(modelPath: String): Long
    private external fun addStream(addr: Long, buffer: ShortArray, size: Int, ifEnd: Boolean): Int
    private external fun inference(addr: Long): String
    private external fun info(addr: Long): String

    /**
     * Runs on first access to the object, so the library is loaded before any external function is
     * used.
     */
    init {
        System.loadLibrary("ChineseVoice")
        Log.d(TAG, "sdk初始化>>>ChineseVoice")
    }

    fun init(context: Context){
        VoiceUtil.copyFileFromAssets(context, mnnName, "${context.getExternalFilesDir("")}/$mnnName")
        val mnnFile = File(context.getExternalFilesDir("").toString(), mnnName)
        Log.d(TAG, "mnnFile:${mnnFile.absolutePath},\n文件大小：${mnnFile.length()}")
        val result = initModel(mnnFile.absolutePath)
        nativeChinese = result
        Log.d(TAG, "nativeChinese地址：$nativeChinese")
    }

    fun addStream(data: ByteArray, ifEnd: Boolean): Int{
        val s = nativeChinese
        if (s != null){
            // The size passed on is the sample count after conversion, not the byte count of data.
            val inputData = AudioConverter.bytesToShorts(data)
            return addStream(s, inputData, inputData.size, ifEnd)
        } else {
            Log.e(TAG, "ChineseVoice sdk还未初始化!")
            // -1 signals that init has not run.
            return -1
        }
    }

    fun inference(): String?{
        val s = nativeChinese
        if (s != null)
            return inference(s)
        else {
            Log.e(TAG, "ChineseVoice sdk还未初始化!")
            return null
        }
    }

    fun info(): String?{
        val s = nativeChinese
        if (s != null)
            return info(s)
        else {
            Log.e(TAG, "ChineseVoice sdk还未初始化!")
            return null
        }
    }

}
