/*
 * Models one chapter row for a multi-item list adapter; the secondary constructor builds a group
 * header that sets only phase and itemType, leaving every other field at its default.
 */
package com.cymezo.scooterrecite.model.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Description: 章节实体类
 */
class Chapter() : MultiItemEntity {
    var phase = ""
    /**
     * Stays 0 for ordinary chapters built with the no-argument constructor; group headers get
     * their value from the secondary constructor.
     */
    override var itemType: Int = 0
    val id: Int = 0
    val has_reviewed: Boolean = false //是否复习过
    val sentence_total: Int = 0
    val wrong_amount: Int = 0 // 背错次数 0 -> 为 掌握
    val update_time: Double = 0.toDouble()
    val author: String = ""
    /**
     * Subtitle, summary, main_title and title are nullable, while author and dynasty default to
     * empty strings.
     */
    val subtitle: String? = null
    val language: Int = 0
    val summary: String? = null
    val dynasty: String = ""
    /**
     * 是否是系统文本
     */
    val is_sys: Boolean = false
    val recite_amount: Int = 0
    val has_completed: Boolean = false
    val align_center: Boolean = false
    val main_title: String? = null
    val title: String? = null
    val right_amount: Int = 0//背对的次数
    val duration: Int = 0//默写耗时
    val tag: Int = 0//标记

    /**
     * 分组头条目
     *
     * @param phase    分组时显示的文本
     * @param itemType 分组标记
     */
    constructor(phase: String, itemType: Int) : this() {
        this.phase = phase
        this.itemType = itemType
    }
}
