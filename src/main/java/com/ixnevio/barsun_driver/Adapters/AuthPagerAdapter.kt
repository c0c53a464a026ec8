/*
 * Feeds a ViewPager from a fixed list of auth fragments; the page count is the list size, and page
 * i returns the fragment instance at index i.
 */
package com.ixnevio.barsun_driver.Adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.ixnevio.barsun_driver.BaseClasses.BaseAuthFragment

class AuthPagerAdapter(fm: FragmentManager,var fragmentList:List<BaseAuthFragment>):FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }


}
