package com.cymezo.scooterrecite.model.bean

/**
 * Pop-ups to show on the home screen: new coupons, new achievements, running activities, and the
 * number of days since the user was last active (last_days).
 */
data class ActivityPopResponse(
    val coupons: List<PopCoupon> = emptyList(),
    val achievements: List<PopAchievement> = emptyList(),
    val activities: List<PopActivity> = emptyList(),
    val last_days: Int = 0
) : BaseResponse() {

    /**
     * Only name is kept from each activity in the reply.
     */
    data class PopActivity(val name: String? = null)
}
