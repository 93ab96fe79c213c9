package com.cymezo.scooterrecite.model.bean

/**
 * speaking_rate holds the 0.8, 1.0 and 1.2 playback rates, in that order.
 */
data class TextSpeedResponse(val speaking_rate: List<Double> = emptyList()) : BaseResponse()
