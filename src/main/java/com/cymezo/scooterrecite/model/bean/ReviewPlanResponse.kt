package com.cymezo.scooterrecite.model.bean

/**
 * plan and each Phase's chapters fall back to empty lists.
 */
data class ReviewPlanResponse(val plan: List<Phase> = emptyList()) : BaseResponse() {

    /**
     * The chapters due for review in one phase.
     */
    data class Phase(
        val phase: String = "",
        val chapters: List<Chapter> = emptyList()
    )
}
