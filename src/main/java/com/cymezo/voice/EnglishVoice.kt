/*
 * Wraps a native English recognizer that keeps its state inside the library instead of a handle.
 * init copies the model from assets and loads it, only logging the Boolean result. Audio then goes
 * through addStream, while prepareText and getResults call the library directly.
 */
package com.cymezo.voice

import android.content.Context
import android.util.Log
import java.io.File

object EnglishVoice {

    const val TAG= "EnglishVoice"
    const val mnnName = "english_model_encode.mnn"
    external fun prepareText(textInfo: String): Boolean
    private external fun initModel(modelPath: String): Boolean
    private external fun add_fragment(buffer: ShortArray, size: Int, ifEnd: Boolean): Int
    external fun getResults(): String

    init {
        System.loadLibrary("EnglishVoice")
        Log.d("ChineseVoice", "sdk初始化>>>EnglishVoice")
    }

    fun init(context: Context){
        VoiceUtil.copyFileFromAssets(context, mnnName, "${context.getExternalFilesDir("")}/$mnnName")
        val mnnFile = File(context.getExternalFilesDir("").toString(), mnnName)
        Log.d(TAG, "mnnFile:${mnnFile.absolutePath},\n文件大小：${mnnFile.length()}")
        val result = initModel(mnnFile.absolutePath)
        Log.d(TAG, "initResult:${result}")
    }

    fun addStream(data: ByteArray, ifEnd: Boolean): Int{
        val inputData = AudioConverter.bytesToShorts(data)
        // As in ChineseVoice, size is the number of converted samples.
        return add_fragment(inputData, inputData.size, ifEnd)
    }
}
