// Stand-in for DslTabLayout (angcyo, JitPack com.github.angcyo.DslTablayout): not served by any registry here.
// Written from the app's callers.
package com.angcyo.tablayout

/**
 * Selection configuration of a [DslTabLayout]; the layout reports each selection to the selectors
 * registered with [setSelector].
 */
class DslTabLayoutConfig internal constructor(private val tabLayout: DslTabLayout) {

    /**
     * Told about a selection: [from] is the previously selected index (-1 if none), [index] the tab now
     * selected ([select] is true for it), [reselect] whether it was already selected, [fromUser] whether a
     * tap caused it.
     */
    interface ISelector {
        fun onSelectorConfig(
            tabLayout: DslTabLayout,
            config: DslTabLayoutConfig,
            from: Int,
            index: Int,
            select: Boolean,
            reselect: Boolean,
            fromUser: Boolean,
        )
    }

    private val selectors = ArrayList<ISelector>()

    /** Registers [selector] for every later selection. */
    fun setSelector(selector: ISelector) {
        selectors.add(selector)
    }

    internal fun dispatch(from: Int, index: Int, reselect: Boolean, fromUser: Boolean) {
        for (selector in selectors.toList()) {
            selector.onSelectorConfig(tabLayout, this, from, index, true, reselect, fromUser)
        }
    }
}
