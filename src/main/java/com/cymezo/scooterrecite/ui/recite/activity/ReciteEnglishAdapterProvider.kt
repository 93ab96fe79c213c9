/*
 * Singleton factory function that builds a new ReciteEnglishAdapter on every invocation.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.recite.adapter.ReciteEnglishAdapter

internal object ReciteEnglishAdapterProvider : () -> ReciteEnglishAdapter {
    override fun invoke(): ReciteEnglishAdapter {
        return ReciteEnglishAdapter()
    }
}
