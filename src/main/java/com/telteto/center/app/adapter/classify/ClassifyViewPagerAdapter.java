/*
 * Supplies the lobby's category fragments and titles to a view pager and builds each tab's custom
 * title view. The host sets getTabView's views as the tabs' custom views and calls setSelectTab
 * and setUnSelectTab as selection changes, which restyle the title bold in the selected color or
 * normal in the normal color.
 */
package com.telteto.center.app.adapter.classify;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.telteto.center.app.R;

/**
 * The category pages of the lobby: one fragment per module, titled with the module's name. Each
 * tab shows its title in a custom view, bold and dark while selected.
 */
public class ClassifyViewPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    /**
     * Indexed like mFragments, so both arrays must have the same length and order.
     */
    private final String[] mTitles;
    private final Fragment[] mFragments;

    @SuppressWarnings("deprecation")
    public ClassifyViewPagerAdapter(Context context, FragmentManager fm, String[] titles, Fragment[] fragments) {
        super(fm);
        mContext = context;
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        // A null fragment array gives an empty pager.
        return mFragments == null ? 0 : mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    /** The tab's view, the first one selected. */
    public View getTabView(int position) {
        // Inflated without a parent, so the TabLayout sizes the view when it becomes the tab's
        // custom view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_classify_tab, null);
        TextView title = view.findViewById(R.id.classify_tab_title);
        title.setText(mTitles[position]);
        // Styles position 0 as selected because the pager starts on the first page.
        style(title, position == 0);
        return view;
    }

    public void setSelectTab(TabLayout.Tab tab) {
        style(tab, true);
    }

    public void setUnSelectTab(TabLayout.Tab tab) {
        style(tab, false);
    }

    private void style(TabLayout.Tab tab, boolean selected) {
        // Tabs without a custom view are skipped, so only tabs built from getTabView are restyled.
        if (tab == null || tab.getCustomView() == null) {
            return;
        }
        style((TextView) tab.getCustomView().findViewById(R.id.classify_tab_title), selected);
    }

    private void style(TextView title, boolean selected) {
        title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        title.setTextColor(ContextCompat.getColor(mContext, selected ? R.color.lobby_tab_selected : R.color.lobby_tab_normal));
    }
}
