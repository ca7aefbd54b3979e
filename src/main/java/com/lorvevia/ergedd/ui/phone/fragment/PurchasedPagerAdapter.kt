/*
 * Gives the purchased-album pager one PurchasedChildFragment per category. It passes the category
 * key as level and the page index as position, and labels each tab with the category value.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.lorvevia.ergedd.data.DataKeyValue

class PurchasedPagerAdapter(fm: FragmentManager, private val titles: List<DataKeyValue>) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): Fragment {
        val data = titles[position]
        return PurchasedChildFragment.newInstance(data.key, position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position].value
    }
}
