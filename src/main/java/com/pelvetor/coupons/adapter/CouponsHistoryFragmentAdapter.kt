/*
 * Supplies a ViewPager2 with two coupon pages. Position 0 gets a CouponsHistoryFragment and every
 * other position gets a CouponsEffectFragment, with the page count taken from a two-entry list.
 */
package com.pelvetor.coupons.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.pelvetor.coupons.CouponsEffectFragment
import com.pelvetor.coupons.CouponsHistoryFragment

class CouponsHistoryFragmentAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fragmentManager,lifecycle) {

    private val fragments = arrayListOf<Fragment>()

    init {
        fragments.add(CouponsHistoryFragment())
        fragments.add(CouponsEffectFragment())
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    /**
     * Each call returns a new fragment instance rather than an entry of fragments. That list only
     * fixes the count at two.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> CouponsHistoryFragment()
            else -> CouponsEffectFragment()
        }
    }
}
