package com.cymezo.scooterrecite.model.bean

/**
 * Payload of the feedback button request.
 */
data class ShowFeedBackData(val show_feedback: Boolean = false)
