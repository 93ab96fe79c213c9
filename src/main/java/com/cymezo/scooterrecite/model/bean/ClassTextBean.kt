package com.cymezo.scooterrecite.model.bean

/**
 * A chapter (text) as returned by the chapter, search, plan and recommendation requests. details
 * holds the paragraphs, each split into pieces of text.
 */
data class ClassTextBean(
    val id: Int = 0,
    val title: String? = null,
    val main_title: String? = null,
    val subtitle: String? = null,
    val author: String? = null,
    val dynasty: String? = null,
    val source_from: String? = null,
    val details: List<List<String>>? = null,
    val align_center: Boolean = false,
    val is_sys: Boolean = false,
    val language: Int = 0,
    val has_completed: Boolean = false
)
