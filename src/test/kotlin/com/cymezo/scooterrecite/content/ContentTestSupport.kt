package com.cymezo.scooterrecite.content

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.texts
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.waitUntil
import org.robolectric.Robolectric

/** Signs a new user in (a token the backend stand-in knows) and returns the token. */
fun login(token: String): String {
    backend.addUser(token, "小明")
    CacheUtil.setToken(token)
    return token
}

/** Shows [fragment] in an activity, as MainActivity / HomeFragment host their tabs. */
fun host(fragment: Fragment): AppCompatActivity {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    controller.get().setTheme(R.style.AppTheme)
    val activity = controller.setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return activity
}

/**
 * Matches substrings, so "古诗" is also found in a longer text containing it.
 */
fun Activity.shows(text: String): Boolean = texts(window.decorView).any { it.contains(text) }

/** The popup shown last (XPopup adds it on top of the activity's content). */
fun Activity.popup(): View = findViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) }

private fun find(view: View, text: String): TextView? = when {
    // A hidden view hides its whole subtree, so text inside a gone layout is never found or
    // tapped.
    view.visibility != View.VISIBLE -> null
    view is TextView && view.text?.toString() == text -> view
    // The search is depth-first, and the first visible match in child order wins.
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
    else -> null
}

/** Taps the list row showing [text]. */
fun Activity.clickRow(text: String) {
    // Rows bind only after the list loads, so the text may not exist yet.
    waitUntil { find(window.decorView, text) != null }
    var view: View = find(window.decorView, text)!!
    // Climbs to the row, the direct child of the RecyclerView, which holds the click listener. The
    // cast fails if the text is not inside a RecyclerView.
    while (view.parent !is RecyclerView) view = view.parent as View
    view.performClick()
}

/** Taps the view [id] inside the list row showing [text]. */
fun Activity.clickInRow(text: String, id: Int) {
    waitUntil { find(window.decorView, text) != null }
    var view: View = find(window.decorView, text)!!
    while (view.parent !is RecyclerView) view = view.parent as View
    view.findViewById<View>(id).performClick()
}
