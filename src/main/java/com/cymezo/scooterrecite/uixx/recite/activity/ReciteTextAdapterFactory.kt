/*
 * Function object returning a fresh XiaoxueReciteEnglishAdapter each time it is invoked.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import com.cymezo.scooterrecite.uixx.recite.adapter.XiaoxueReciteEnglishAdapter

internal object ReciteTextAdapterFactory : () -> XiaoxueReciteEnglishAdapter {
    override fun invoke() = XiaoxueReciteEnglishAdapter()
}
