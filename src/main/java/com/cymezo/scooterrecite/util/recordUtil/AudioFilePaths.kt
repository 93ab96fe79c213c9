package com.cymezo.scooterrecite.util.recordUtil

import java.io.File

/** Where RecordHelper keeps its own PCM files: "<folder>/<name>.pcm". */
object AudioFilePaths {

    /** Set by RecordHelper.initRecorder. */
    var folder: String = ""

    /**
     * For example, folder "/x" and name "record1" give "/x/record1.pcm".
     */
    fun getFilePath(fileName: String): String = File(folder, "$fileName.pcm").absolutePath
}
