/*
 * Private object serving as a () -> SpellEnglishAdapter; each invoke returns a newly created
 * adapter.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.recite.adapter.SpellEnglishAdapter

/**
 * 英语背诵
 *
 * 默写英语 - Adapter的 单例模式
 *
 */
private object SpellAdapterFactory : Function0<SpellEnglishAdapter> {
    override operator fun invoke() = SpellEnglishAdapter()
}
