package com.cymezo.scooterrecite.config

import com.cymezo.scooterrecite.App
import com.cymezo.scooterrecite.model.bean.GradeBean
import java.io.File

object Config {
    /** The app's REST server; the "scooterrecite.base_url" setting points runs and tests at it. */
    val BASE_URL: String get() = System.getProperty("scooterrecite.base_url", "http://localhost:8765/")

    /** WebSocket endpoints of the recite servers, on the same host as BASE_URL. */
    val BASE_EN_WS_URL: String get() = System.getProperty("scooterrecite.en_ws_url") ?: (BASE_URL.replaceFirst("http", "ws") + "ws/recite_en/")
    /** The Chinese recite server; the "scooterrecite.ws_url" setting points runs and tests at it. */
    fun getReciteSocketUrl(): String = System.getProperty("scooterrecite.ws_url") ?: (BASE_URL.replaceFirst("http", "ws") + "ws/recite/")

    val SHARE_VOICE_URL: String get() = BASE_URL + "share/voice/"
    val SHARE_PLAN_URL: String get() = BASE_URL + "share/plan/"
    val VERFING_URL: String get() = BASE_URL + "verify/"

    /** Folder for recordings and share images, in the app's external files folder. */
    val BASE_FOLDER_NAME: String get() = (App.INSTANCE.getExternalFilesDir(null) ?: App.INSTANCE.filesDir).absolutePath
    /**
     * mkdirs runs on every call so the folder exists before a file is written. An existing folder
     * is left as is.
     */
    fun getAudioDir(): File = File(BASE_FOLDER_NAME, "audio").apply { mkdirs() }

    /** Grades; value is the grade number sent to the server (高中 = 10). */
    val subjectList: List<GradeBean> = listOf("一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级", "高中")
        .mapIndexed { i, name -> GradeBean(name, i + 1) }

    /** Volumes: the two terms of primary and middle school, and the whole book of senior high school. */
    val volumeList: List<GradeBean> = listOf(GradeBean("上册", 1), GradeBean("下册", 2), GradeBean("全册", 3))

    /** Punctuation that ends a sentence, and all punctuation the recite text may hold. */
    val sentenceSymbal: ArrayList<String> = arrayListOf("。", "！", "？", "；", ".", "!", "?", ";", "…")
    /**
     * Space and newline are included, so they count as punctuation too.
     */
    val allSymbal: ArrayList<String> = arrayListOf(
        "。", "！", "？", "；", "，", "、", "：", "“", "”", "‘", "’", "（", "）", "《", "》", "…", "—",
        ".", "!", "?", ";", ",", ":", "\"", "'", "(", ")", "-", " ", "\n"
    )
    /**
     * Returns the sentenceSymbal list itself, not a copy, so a caller's change alters it.
     */
    fun getSplitChars(): ArrayList<String> = sentenceSymbal
}
