/*
 * A singleton factory that builds a new ReciteTextAdapterNew on each call, usable wherever a () ->
 * ReciteTextAdapterNew is expected.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.recite.adapter.ReciteTextAdapterNew

object ReciteTextAdapterProvider : () -> ReciteTextAdapterNew {
    override fun invoke(): ReciteTextAdapterNew {
        return ReciteTextAdapterNew()
    }
}
