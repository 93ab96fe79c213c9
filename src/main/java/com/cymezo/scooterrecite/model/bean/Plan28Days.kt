package com.cymezo.scooterrecite.model.bean

/**
 * State of the 28-day check-in activity.
 */
data class Plan28Days(
    val show_banner: Boolean = false,
    val activity_cycle: String? = null,
    val progress: Progress = Progress()
) : BaseResponse() {

    /**
     * durations is in seconds.
     */
    data class Progress(
        val continuity_recite_days: Int = 0,
        val today_recitations: Int = 0,
        val durations: Int = 0
    )
}
