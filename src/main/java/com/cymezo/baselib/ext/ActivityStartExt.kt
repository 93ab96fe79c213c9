/*
 * The reified type parameter lets callers write startActivity<T>() without passing a class.
 */
package com.cymezo.baselib.ext

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Starts activity T. */
inline fun <reified T : Activity> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}
