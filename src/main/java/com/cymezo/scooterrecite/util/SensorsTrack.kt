/*
 * Reports a click event through the SensorsDataAPI shared instance under one fixed event name,
 * with the page as "type" and the event as "name".
 */
package com.cymezo.scooterrecite.util

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONException
import org.json.JSONObject

/**
 * des sensors埋点
 */

fun trackEvent(pageName: String, eventName: String){
    try {
        val properties = JSONObject()
        properties.put("type", pageName)
        properties.put("name", eventName)
        SensorsDataAPI.sharedInstance().track("BURIED_POINT_CLICK", properties)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}
