package com.cymezo.scooterrecite.util.recordUtil

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.text.TextUtils
import android.util.Log
import com.cymezo.voice.ChineseVoice
import com.cymezo.voice.EnglishVoice
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class RecordHelper {

    companion object {
        // Name of the recorder's own PCM files (startRecord with isNeedSave) in AudioFilePaths.folder
        private const val DEFAULT_FILE_NAME = "record"

        private var sInstance: RecordHelper? = null
            get() {
                // Double-checked creation; the first call creates the single shared RecordHelper,
                // later calls return the same one.
                if (field == null) {
                    synchronized(RecordHelper::class.java) {
                        if (field == null) {
                            field =
                                RecordHelper()
                        }
                    }
                }
                return field
            }
            private set
        fun getInstance(): RecordHelper? {
            return sInstance
        }
    }

    // 录音对象
    private var audioRecord: AudioRecord? = null
    // 录音文件
    private val filesName: MutableList<String?> = ArrayList()
    private var fileName: String? = null

    private val AUDIO_INPUT = MediaRecorder.AudioSource.MIC //录音输入源

    private val AUDIO_SAMPLE_RATE = 16000  //采样率

    private val AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO //录音通道,单声道

    private val AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT //量化的精度

    private var bufferSizeInBytes = 0 //缓冲区字节大小

    @Volatile
    private var status : Status = Status.STATUS_NO_READY

    // Told when a recording begun by startRecording stops.
    private var recordListener: RecordListener? = null
    enum class Status {
        //未开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //录音
        STATUS_START,
        //暂停
        STATUS_PAUSE,
        //停止
        STATUS_STOP
    }

    private fun writeDataTOFile(listener: RecordStreamListener?) {
        val audiodata = ByteArray(bufferSizeInBytes)

        var fos: FileOutputStream? = null
        try {
            var currentFileName = fileName
            // Status is still STATUS_PAUSE here when resuming, so each resumed segment gets a
            // suffix, e.g. fileName "a" with two segments already listed becomes "a2".
            if (status === Status.STATUS_PAUSE) {
                //假如是暂停录音 将文件名后面加个数字,防止重名文件内容被覆盖
                currentFileName += filesName.size
            }
            filesName.add(currentFileName)

            val file: File = File(AudioFilePaths.getFilePath(currentFileName!!))
            if (file.exists()) {
                file.delete()
            }
            fos = FileOutputStream(file) // 建立一个可存取字节的文件
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            throw IllegalStateException(e.message)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        status = Status.STATUS_START
        // The loop runs until another thread sets status away from STATUS_START (pauseRecord or
        // stopRecord); the status write just above happens before the loop, so a pause that lands
        // before it would be overwritten.
        while (status === Status.STATUS_START) {
            // A recorder released and nulled by stopRecord while the loop was still running ends it.
            val readsize: Int = audioRecord?.read(audiodata, 0, bufferSizeInBytes) ?: break
            // A null fos (file could not be opened) makes the loop keep reading and discard audio
            // instead of stopping.
            if (readsize > 0 && null != fos) {
                try {
                    // Only the bytes this read gave are written and handed on.
                    fos.write(audiodata, 0, readsize)
                    if (listener != null) {
                        listener.recordOfByte(audiodata, 0, readsize)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        if (null != fos) {
            try {
                fos.close() // 关闭写入流
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun writeDataToBytes(listener: RecordStreamListener?) {
        val audiodata = ByteArray(bufferSizeInBytes)

        status = Status.STATUS_START
        // Same stop rule as the file loop: a status change from another thread, or the recorder
        // being released, ends it; nothing is saved here.
        while (status === Status.STATUS_START) {
            val readsize: Int = audioRecord?.read(audiodata, 0, bufferSizeInBytes) ?: break
            if (readsize > 0) {
                try {
                    listener?.recordOfByte(audiodata, 0, readsize)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }




    /**
     * 取消
     */
    fun canel() {
        filesName.clear()
        fileName = null
        if (audioRecord != null) {
            audioRecord!!.release()
            audioRecord = null
        }
        status = Status.STATUS_NO_READY
    }

    /**
     * 创建录音对象
     */
    fun createAudio(fileName: String?, audioSource: Int, sampleRateInHz: Int, channelConfig: Int, audioFormat: Int) {
        // 获得缓冲区字节大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(
            sampleRateInHz,
            channelConfig,
            audioFormat
        )
        audioRecord = AudioRecord(
            audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes
        )
        this.fileName = fileName
        status = Status.STATUS_READY
    }

    /**
     * 创建默认的录音对象
     *
     * @param fileName 文件名
     */
    fun createDefaultAudio(fileName: String?) {

        // 获得缓冲区字节大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(
            AUDIO_SAMPLE_RATE,
            AUDIO_CHANNEL,
            AUDIO_ENCODING
        )
        audioRecord = AudioRecord(
            AUDIO_INPUT, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL,
            AUDIO_ENCODING, bufferSizeInBytes
        )
        this.fileName = fileName
        status = Status.STATUS_READY
    }

    /**
     * Sets the folder for the recorder's own files (AudioFilePaths) and creates the default
     * recorder (16 kHz, mono, 16-bit PCM). Needs the RECORD_AUDIO permission.
     */
    fun initRecorder(folder: String) {
        AudioFilePaths.folder = folder
        createDefaultAudio(DEFAULT_FILE_NAME)
    }

    /**
     * 暂停录音
     */
    fun pauseRecord() {
        Log.d("AudioRecorder", "===pauseRecord===")
        if (status !== Status.STATUS_START) {
            throw IllegalStateException("没有在录音")
        } else {
            audioRecord?.stop()
            status = Status.STATUS_PAUSE
        }
    }


    /**
     * 释放资源
     */
    fun release() {
        Log.d("AudioRecorder", "===release===")
            try {
                // The built path list is discarded; this block only clears the segment names.
                if (filesName.size > 0) {
                    val filePaths: MutableList<String> = ArrayList()
                    for (fileName in filesName) {
                        filePaths.add(AudioFilePaths.getFilePath(fileName!!))
                    }
                    filesName.clear() //清理掉文件名列表
                }
            } catch (e: IllegalStateException) {
                throw IllegalStateException(e.message)
            }

        //最后再释放audioRecord
        if (audioRecord != null) {
            audioRecord!!.release()
            audioRecord = null
        }
        status = Status.STATUS_NO_READY
    }

    fun getPcmFilesCount(): Int {
        return filesName.size
    }

    fun getStatus(): Status? {
        return status
    }

    fun startRecord(listener: RecordStreamListener?) {
        // A stop releases the recorder; starting again builds a new one for the same file name.
        if (status === Status.STATUS_NO_READY && audioRecord == null && !TextUtils.isEmpty(fileName)) {
            createDefaultAudio(fileName)
        }
        if (status === Status.STATUS_NO_READY || TextUtils.isEmpty(fileName)) {
            throw IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~")
        }
        Log.d("AudioRecorder", "===startRecord===" + audioRecord?.getState())

        audioRecord?.startRecording()
        // Status is only set to STATUS_START inside the new thread, so a pauseRecord call made
        // right after startRecord can still throw "not recording".
        Thread { writeDataToBytes(listener) }.start()


    }

    /**
     * Records and feeds each chunk to the Chinese recognizer (the Chinese recite screen's way):
     * callback gets the chunk, its size and the new text the recognizer gave for it (null if none).
     */
    fun start(callback: (data: ByteArray, size: Int, result: String?) -> Unit) {
        startRecord(object : RecordStreamListener {
            override fun recordOfByte(data: ByteArray?, begin: Int, end: Int) {
                if (data == null) return
                // 1 = the recognizer has new text to read, handed on once
                val result = if (ChineseVoice.addStream(data, false) == 1) ChineseVoice.inference() else null
                callback(data, end - begin, result)
            }
        })
    }

    /**
     * Records and feeds each chunk to the English recognizer, which EnglishVoice.prepareText must
     * have set up (the child-mode English screen's way). stopRecord ends it with onRecordStop.
     */
    fun startRecording(listener: RecordListener) {
        recordListener = listener
        startRecord(object : RecordStreamListener {
            override fun recordOfByte(data: ByteArray?, begin: Int, end: Int) {
                if (data == null) return
                listener.onRecordData(data, end - begin)
                // 1 = the recognizer has new text to read
                if (EnglishVoice.addStream(data, false) == 1) {
                    listener.onRecognizeResult(EnglishVoice.getResults())
                }
            }
        })
    }

    fun startRecord(listener: RecordStreamListener?, isNeedSave: Boolean) {
        if (status === Status.STATUS_NO_READY || TextUtils.isEmpty(fileName)) {
            throw IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~")
        }
        Log.d("AudioRecorder", "===startRecord===" + audioRecord?.getState())

        audioRecord?.startRecording()
        // With isNeedSave false the data only goes to the listener, as in startRecord(listener).
        if (isNeedSave) {
            Thread { writeDataTOFile(listener) }.start()
        } else {
            Thread { writeDataToBytes(listener) }.start()
        }
    }

    fun stopRecord() {
        try {
            Log.d("AudioRecorder", "===stopRecord===")
            // Any exception, including the not-started one, is swallowed by the empty catch, so
            // calling stop twice is silent.
            if (status === Status.STATUS_NO_READY || status === Status.STATUS_READY) {
                throw IllegalStateException("录音尚未开始")
            } else {
                audioRecord?.stop()
                status = Status.STATUS_STOP
                // release clears filesName, so getPcmFilesCount returns 0 after a stop.
                release()
                recordListener?.onRecordStop()
                recordListener = null
            }
        } catch (e: Exception) {
        }
    }
}

/** Receives each recorded chunk: data[begin until end]. */
interface RecordStreamListener {
    fun recordOfByte(data: ByteArray?, begin: Int, end: Int)
}

/** Receives a recording begun by RecordHelper.startRecording. */
interface RecordListener {
    fun onRecordData(data: ByteArray, size: Int)
    fun onRecognizeResult(result: String)
    fun onRecordStop()
}
