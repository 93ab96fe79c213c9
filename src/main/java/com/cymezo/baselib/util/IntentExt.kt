package com.cymezo.baselib.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/** Puts each pair as an extra of its type (String, Int, Long, Boolean, Double, Float, Serializable, Parcelable, Bundle). */
fun Intent.putExtraPairs(vararg pairs: Pair<String, Any?>): Intent = apply {
    // Branch order matters. String and boxed numbers are Serializable and Bundle is Parcelable, so
    // they must match before the general Parcelable and Serializable cases.
    pairs.forEach { (key, value) ->
        when (value) {
            // A null is put as a null String extra, so the key is still present in the intent.
            null -> putExtra(key, null as String?)
            is String -> putExtra(key, value)
            is Int -> putExtra(key, value)
            is Long -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Double -> putExtra(key, value)
            is Float -> putExtra(key, value)
            is Bundle -> putExtra(key, value)
            is Parcelable -> putExtra(key, value)
            is Serializable -> putExtra(key, value)
            else -> throw IllegalArgumentException("extra $key of unsupported type ${value.javaClass.name}")
        }
    }
}

/** An intent for activity T carrying [pairs] as extras. */
inline fun <reified T> Context.withExtras(vararg pairs: Pair<String, Any?>): Intent =
    Intent(this, T::class.java).putExtraPairs(*pairs)

/** Starts activity T with [pairs] as extras. */
inline fun <reified T> Context.startActivity(vararg pairs: Pair<String, Any?>) =
    startActivity(withExtras<T>(*pairs))

/** Starts activity T from a fragment's context with [pairs] as extras. */
inline fun <reified T> androidx.fragment.app.Fragment.startActivity(vararg pairs: Pair<String, Any?>) =
    startActivity(requireContext().withExtras<T>(*pairs))
