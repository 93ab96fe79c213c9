package com.cymezo.scooterrecite.ui.vipmall.viewmodel

// Errors of the pay-for-another request are ignored
object IgnorePayForAnotherError : (Throwable) -> Unit {
    /**
     * Every Throwable is dropped without logging or rethrowing.
     */
    override fun invoke(it: Throwable) {
    }
}
