// Stand-in for Android-PickerView / WheelView (com.contrarywind:wheelview, com.contrarywind:Android-PickerView):
// not served by any registry here (JCenter-only). Written from the app's callers.
package com.contrarywind.listener

/** Told the position a WheelView settled on after the user scrolled or tapped it. */
fun interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
