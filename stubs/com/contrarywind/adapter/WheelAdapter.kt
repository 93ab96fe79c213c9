// Stand-in for Android-PickerView / WheelView (com.contrarywind:wheelview, com.contrarywind:Android-PickerView):
// not served by any registry here (JCenter-only). Written from the app's callers.
package com.contrarywind.adapter

/** The items a WheelView shows: how many there are and the item at a position. */
interface WheelAdapter<T> {
    fun getItemsCount(): Int

    fun getItem(index: Int): T
}
