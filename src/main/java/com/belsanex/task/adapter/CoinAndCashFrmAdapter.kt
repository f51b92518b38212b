/*
 * Pager adapter that serves a fixed array of fragments, one page per element in array order, and
 * gives every page an empty title.
 */
package com.belsanex.task.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CoinAndCashFrmAdapter(
        private val context: Context?, fm: FragmentManager, private var mFragmentArrays: Array<Fragment>
) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return mFragmentArrays.size
    }

    override fun getItem(position: Int): Fragment {
        // Indexes the array directly, so any position outside 0 until size throws.
        return mFragmentArrays[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return ""
    }
}
