package com.cymezo.scooterrecite.util

import com.blankj.utilcode.util.ActivityUtils
import com.umeng.analytics.MobclickAgent

/**
 * @desc 友盟自定义埋点上报：点击事件
 */


/**
 * 基础类型点击事件埋点上报
 * @param content 事件ID
 */
fun track(content: String) {
    // The event is tied to whichever activity is on top at call time.
    MobclickAgent.onEvent(ActivityUtils.getTopActivity(), content)
}

/** The same report, called on the event ID: "vip".track() */
@JvmName("trackThis")
fun String.track() = track(this)
