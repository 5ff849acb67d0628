/*
 * Feeds a fixed list of already-built fragments to a ViewPager2. Each constructor passes its host
 * to FragmentStateAdapter and keeps the list. The page count is the list size, and each page
 * returns the fragment instance at that position.
 */
package com.privador.library.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 *
 * Describe :    适配基于Fragment的ViewPager2适配器
 *
 *
 */
class FragmentViewPager2Adapter : FragmentStateAdapter {
    private var fragmentList: List<Fragment>? = null


    constructor(
        fragmentList: List<Fragment>,
        fragmentActivity: FragmentActivity
    ) : super(fragmentActivity) {
        this.fragmentList = fragmentList
    }

    constructor(
        fragmentList: List<Fragment>,
        fragment: Fragment
    ) : super(fragment) {
        this.fragmentList = fragmentList
    }

    constructor(
        fragmentList: List<Fragment>,
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle
    ) : super(fragmentManager, lifecycle) {
        this.fragmentList = fragmentList
    }


    override fun getItemCount(): Int {
        // A null or empty list gives zero pages, so createFragment is never asked for a position
        // then.
        return if (fragmentList.isNullOrEmpty()) 0 else fragmentList!!.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragmentList!![position]
    }
}
