/*
 * Shared personalization values for reciting: three audio playback speeds, three text sizes, and
 * three background colors written as ARGB hex strings.
 */
package com.cymezo.scooterrecite.recite

/**
 * 个性化设置
 */
object ReciteStyle {

    var AUDIO_SPPED_0_8 = 0.8f
    var AUDIO_SPPED_1_0 = 1.0f
    var AUDIO_SPPED_1_2 = 1.2f

    const val TEXT_SIZE_LARGE = 22f
    const val TEXT_SIZE_MIDDLE = 18f
    const val TEXT_SIZE_SMALL = 14f

    const val TEXT_BG_DEFAULT = "#FFF5F7FA"
    const val TEXT_BG_YELLOW = "#FFF4EFDF"
    const val TEXT_BG_GREEN = "#FFC9EBC9"
}
