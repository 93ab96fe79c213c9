// Stand-in for AndroidAutoSize (me.jessyan:autosize): the library is not served by any registry here,
// so this declares only the interface the app's activities implement. Written from the app's callers.
package me.jessyan.autosize.internal

/**
 * Lets an Activity choose the design size its layout dp values scale against:
 * [isBaseOnWidth] picks the screen side (width when true, height when false),
 * [getSizeInDp] gives the design size of that side in dp.
 */
interface CustomAdapt {
    fun isBaseOnWidth(): Boolean

    fun getSizeInDp(): Float
}
