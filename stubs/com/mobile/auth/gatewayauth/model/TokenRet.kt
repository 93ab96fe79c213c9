// Stand-in for the Aliyun phone-number authentication SDK (com.mobile.auth.gatewayauth): a vendor sign-in
// service that no registry here serves and that must not be reached from here. Written from the app's callers.
package com.mobile.auth.gatewayauth.model

import org.json.JSONObject

/** A result as delivered to TokenResultListener: result code, message and (on success) the token. */
class TokenRet {
    var code: String = ""
    var msg: String = ""
    var token: String = ""
    var vendorName: String = ""
    var requestId: String = ""

    fun toJsonString(): String = JSONObject()
        .put("code", code)
        .put("msg", msg)
        .put("token", token)
        .put("vendorName", vendorName)
        .put("requestId", requestId)
        .toString()

    companion object {
        @JvmStatic
        fun fromJson(json: String?): TokenRet {
            val obj = JSONObject(json ?: "{}")
            return TokenRet().apply {
                code = obj.optString("code")
                msg = obj.optString("msg")
                token = obj.optString("token")
                vendorName = obj.optString("vendorName")
                requestId = obj.optString("requestId")
            }
        }
    }
}
