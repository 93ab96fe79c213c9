/*
 * Each invoke builds a new XiaoxueReciteTextAdapter, so no adapter is shared between calls.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import com.cymezo.scooterrecite.uixx.recite.adapter.XiaoxueReciteTextAdapter

private object ReciteTextAdapterProvider : () -> XiaoxueReciteTextAdapter {
    override fun invoke() = XiaoxueReciteTextAdapter()
}
