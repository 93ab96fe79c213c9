package com.cymezo.scooterrecite.ui.home.adapter

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** Pages of a ViewPager2: the fragment at each key 0..size-1. */
class TabPagerAdapter(activity: FragmentActivity, private val fragments: SparseArray<Fragment>) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = fragments.size()

    override fun createFragment(position: Int): Fragment = fragments[position]
}
