// Stand-in for Android-PickerView / WheelView (com.contrarywind:wheelview, com.contrarywind:Android-PickerView):
// not served by any registry here (JCenter-only). Written from the app's callers.
package com.bigkoo.pickerview.adapter

import com.contrarywind.adapter.WheelAdapter

/** Shows the items of a list (read live, so later changes to the list are shown too). */
class ArrayWheelAdapter<T>(private val items: List<T>) : WheelAdapter<T> {
    override fun getItemsCount(): Int = items.size

    override fun getItem(index: Int): T = items[index]
}
