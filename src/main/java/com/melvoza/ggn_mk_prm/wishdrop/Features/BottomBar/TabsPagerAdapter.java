/*
 * Pager adapter for fixed tab lists built by chaining addTab. Titles and fragments are kept in two
 * parallel lists, so position n returns the nth fragment and the nth title.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed tabs for the feeds, search and lists screens: each tab a fragment with its title.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns this so calls can be chained. Add every tab before the adapter is set on a pager,
     * because this method does not call notifyDataSetChanged.
     */
    public TabsPagerAdapter addTab(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
        return this;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
