/*
 * Supplies a fixed set of fragments to a pager and builds a custom view for each tab. Titles and
 * fragments are two parallel arrays read at the same position. getTabView inflates a tab layout
 * and fills in the title. For the second tab only, it shows an invite tip from LocalStorage unless
 * the stored date preference already equals today's date.
 */
package com.belsanex.task.adapter.main

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.belsanex.base.util.PrefUtil
import com.belsanex.storage.LocalStorage
import com.belsanex.task.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EarnMoneyViewPagerAdapter(private val context: Context?, fm: FragmentManager, private var mTabTitles: Array<String>, private var mFragmentArrays: Array<Fragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return mFragmentArrays[position]
    }

    override fun getCount(): Int {
        // The page count comes from the fragment array, so mTabTitles must have at least as many
        // entries, or getPageTitle and getTabView throw for the extra positions.
        return mFragmentArrays.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTabTitles[position]
    }

    /**
     * Returns null when the adapter was built without a context, so callers must handle a missing
     * tab view.
     */
    fun getTabView(position: Int): View? {
        if (context != null) {
            val view = LayoutInflater.from(context).inflate(2131493158, null)
            val tabTitleTv = view.findViewById<TextView>(R.id.tab_title_tv)
            val tabDot = view.findViewById<TextView>(R.id.tab_dot)
            if (position == 0) {
                tabTitleTv.setBackgroundResource(2131230873)
            }
            tabTitleTv.text = mTabTitles[position]
            if (position == 1) {
                val invite = LocalStorage.instance().getInviteTabTip()
                if (invite.isNotEmpty()) {
                    //当天未记录过日期时才显示邀请提示
                    val sdf = SimpleDateFormat("yyyy:MM:dd", Locale.getDefault())
                    val today = sdf.format(Date(System.currentTimeMillis()))
                    // This method only reads this key; the dot stays hidden whenever the
                    // preference already holds today's formatted string.
                    val lastDate = PrefUtil.getString("earn_money_invite_tab_date", "")
                    if (!TextUtils.equals(today, lastDate)) {
                        tabDot.text = invite
                        tabDot.visibility = View.VISIBLE
                    }
                }
            }
            return view
        }
        return null
    }

}
