/*
 * Private object serving as a () -> ReciteEnglishAdapter; each invoke returns a newly created
 * adapter.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.recite.adapter.ReciteEnglishAdapter

/**
 * 英语背诵
 *
 * 背诵英语 - 课文 Adapter的 单例模式
 *
 */
private object ReciteTextAdapterFactory : Function0<ReciteEnglishAdapter> {
    override operator fun invoke() = ReciteEnglishAdapter()
}
