package com.cymezo.scooterrecite.util

import com.blankj.utilcode.util.ConvertUtils

/** dp to px for the layout code, which works in whole pixels. */
object DensityConverter {

    /**
     * Whole dp in, whole pixels out, so callers never have to round.
     */
    fun dp2px(dp: Int): Int = ConvertUtils.dp2px(dp.toFloat())
}
