// Stand-in for the Aliyun phone-number authentication SDK (com.mobile.auth.gatewayauth): a vendor sign-in
// service that no registry here serves and that must not be reached from here. Written from the app's callers.
package com.mobile.auth.gatewayauth

import android.graphics.drawable.Drawable

/**
 * Look of the auth page. Each Builder setter records its value under the setting's name (later calls
 * win). No auth page is shown here, so the settings are only kept.
 */
class AuthUIConfig private constructor(internal val settings: Map<String, Any?>) {

    class Builder {
        private val settings = LinkedHashMap<String, Any?>()

        private fun put(name: String, value: Any?): Builder {
            settings[name] = value
            return this
        }

        fun setAppPrivacyOne(name: String, url: String): Builder = put("appPrivacyOne", listOf(name, url))

        fun setAppPrivacyTwo(name: String, url: String): Builder = put("appPrivacyTwo", listOf(name, url))

        fun setAppPrivacyColor(baseColor: Int, protocolColor: Int): Builder = put("appPrivacyColor", listOf(baseColor, protocolColor))

        fun setPrivacyState(checked: Boolean): Builder = put("privacyState", checked)

        fun setProtocolGravity(gravity: Int): Builder = put("protocolGravity", gravity)

        fun setPrivacyOffsetY(offsetYDp: Int): Builder = put("privacyOffsetY", offsetYDp)

        fun setVendorPrivacyPrefix(prefix: String): Builder = put("vendorPrivacyPrefix", prefix)

        fun setVendorPrivacySuffix(suffix: String): Builder = put("vendorPrivacySuffix", suffix)

        fun setCheckboxHidden(hidden: Boolean): Builder = put("checkboxHidden", hidden)

        fun setCheckedImgDrawable(drawable: Drawable?): Builder = put("checkedImgDrawable", drawable)

        fun setUncheckedImgDrawable(drawable: Drawable?): Builder = put("uncheckedImgDrawable", drawable)

        fun setNavHidden(hidden: Boolean): Builder = put("navHidden", hidden)

        fun setLogoHidden(hidden: Boolean): Builder = put("logoHidden", hidden)

        fun setSloganHidden(hidden: Boolean): Builder = put("sloganHidden", hidden)

        fun setSwitchAccHidden(hidden: Boolean): Builder = put("switchAccHidden", hidden)

        fun setLightColor(light: Boolean): Builder = put("lightColor", light)

        fun setStatusBarColor(color: Int): Builder = put("statusBarColor", color)

        fun setStatusBarUIFlag(flag: Int): Builder = put("statusBarUIFlag", flag)

        fun setWebViewStatusBarColor(color: Int): Builder = put("webViewStatusBarColor", color)

        fun setWebNavReturnImgDrawable(drawable: Drawable?): Builder = put("webNavReturnImgDrawable", drawable)

        fun setWebNavTextSizeDp(sizeDp: Int): Builder = put("webNavTextSizeDp", sizeDp)

        fun setWebNavTextColor(color: Int): Builder = put("webNavTextColor", color)

        fun setWebNavColor(color: Int): Builder = put("webNavColor", color)

        fun setNumberSizeDp(sizeDp: Int): Builder = put("numberSizeDp", sizeDp)

        fun setNumberColor(color: Int): Builder = put("numberColor", color)

        fun setNumberLayoutGravity(gravity: Int): Builder = put("numberLayoutGravity", gravity)

        fun setNumFieldOffsetY(offsetYDp: Int): Builder = put("numFieldOffsetY", offsetYDp)

        fun setNumberFieldOffsetX(offsetXDp: Int): Builder = put("numberFieldOffsetX", offsetXDp)

        fun setAuthPageActIn(enterAnim: String, exitAnim: String): Builder = put("authPageActIn", listOf(enterAnim, exitAnim))

        fun setAuthPageActOut(enterAnim: String, exitAnim: String): Builder = put("authPageActOut", listOf(enterAnim, exitAnim))

        fun setLogBtnText(text: String): Builder = put("logBtnText", text)

        fun setLogBtnToastHidden(hidden: Boolean): Builder = put("logBtnToastHidden", hidden)

        fun setLogBtnOffsetY(offsetYDp: Int): Builder = put("logBtnOffsetY", offsetYDp)

        fun setLogBtnBackgroundDrawable(drawable: Drawable?): Builder = put("logBtnBackgroundDrawable", drawable)

        fun setScreenOrientation(orientation: Int): Builder = put("screenOrientation", orientation)

        fun setHiddenLoading(hidden: Boolean): Builder = put("hiddenLoading", hidden)

        fun create(): AuthUIConfig = AuthUIConfig(LinkedHashMap(settings))
    }
}
