// Stand-in for DslTabLayout (angcyo, JitPack com.github.angcyo.DslTablayout): not served by any registry here.
// Written from the app's callers.
package com.angcyo.tablayout.delegate2

import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout

/**
 * Keeps a ViewPager2 and a DslTabLayout in step: selecting a tab shows the page with that index (smoothly
 * when the user tapped), and a page change selects the tab with that index.
 */
class ViewPager2Delegate private constructor(
    private val viewPager: ViewPager2,
    private val tabLayout: DslTabLayout?,
) : ViewPager2.OnPageChangeCallback() {

    init {
        viewPager.registerOnPageChangeCallback(this)
        tabLayout?.pagerLink = { _, to, fromUser ->
            if (viewPager.currentItem != to) viewPager.setCurrentItem(to, fromUser)
        }
        tabLayout?.let { tabs ->
            if (tabs.currentItemIndex >= 0 && tabs.currentItemIndex != viewPager.currentItem) {
                viewPager.setCurrentItem(tabs.currentItemIndex, false)
            }
        }
    }

    override fun onPageSelected(position: Int) {
        val tabs = tabLayout ?: return
        if (tabs.currentItemIndex != position) tabs.setCurrentItem(position, notify = true, fromUser = false)
    }

    companion object {
        @JvmStatic
        fun install(viewPager: ViewPager2, dslTabLayout: DslTabLayout?): ViewPager2Delegate =
            ViewPager2Delegate(viewPager, dslTabLayout)
    }
}
