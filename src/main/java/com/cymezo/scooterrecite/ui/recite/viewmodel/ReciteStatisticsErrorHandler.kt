package com.cymezo.scooterrecite.ui.recite.viewmodel

/**
 * Statistics failures are swallowed, so the caller gets no toast or callback.
 */
object ReciteStatisticsErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // Errors are ignored here
    }
}
