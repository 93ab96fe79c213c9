package com.cymezo.scooterrecite.me

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.tap
import com.cymezo.scooterrecite.ui.me.activity.LoginActivity
import com.cymezo.scooterrecite.ui.me.activity.VerifyActivity
import com.cymezo.scooterrecite.waitUntil
import com.cymezo.scooterrecite.util.CacheUtil
import com.google.gson.Gson
import com.cymezo.scooterrecite.model.bean.UserInfo
import com.lxj.xpopup.core.BasePopupView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.smsCodeFor

/** A signed-in user: known to the backend stand-in, with the session stored as a login stores it. */
fun signIn(token: String, nickname: String): String {
    val user = backend.addUser(token, nickname).apply { addProperty("vip_exp_time", "0") }
    CacheUtil.setToken(token)
    CacheUtil.setUserInfo(Gson().fromJson(user, UserInfo::class.java))
    return token
}

/** Builds and starts the activity that [from] started last, which must be of [cls]. */
fun <T : Activity> startedBy(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    check(intent?.component?.className == cls.name) { "started ${intent?.component?.className}, not ${cls.name}" }
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** The popup of type [T] shown over the activity, if any. */
inline fun <reified T : BasePopupView> Activity.popup(): T? = find(window.decorView) { it is T } as T?

fun find(view: View, test: (View) -> Boolean): View? {
    if (test(view)) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
    return null
}

/** On [login]: types the number, taps 获取验证码, passes the captcha page, types the code [code] gives, agrees and taps login. */
fun loginWith(login: LoginActivity, mobile: String, code: (String) -> String): LoginActivity {
    login.findViewById<EditText>(R.id.phoneEt).setText(mobile)
    tap(login.findViewById(R.id.getCodeBtn))
    // The captcha page's script reports its result through the page's JS bridge.
    startedBy(login, VerifyActivity::class.java).smsVerify("captcha-ok")
    waitUntil { backend.smsCodeFor(mobile) != null }
    login.findViewById<EditText>(R.id.codeEt).setText(code(mobile))
    tap(login.findViewById(R.id.agreeCb))
    tap(login.findViewById(R.id.loginBtn))
    return login
}
