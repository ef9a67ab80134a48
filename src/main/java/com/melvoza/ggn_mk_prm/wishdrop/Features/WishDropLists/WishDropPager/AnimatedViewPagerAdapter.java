/*
 * Feeds a ViewPager with one WishDropDetailsFragment per model, built on demand from the shared
 * list. FragmentStatePagerAdapter keeps only nearby pages alive and saves the state of the others.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDrop.WishDropDetailsFragment;

import java.util.List;

/**
 * One details page per wish or drop. The list is kept by reference: WishDropPagerActivity adds the
 * next page to the same list and then calls notifyDataSetChanged.
 */
public class AnimatedViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Shared with the activity and possibly null, which getCount treats as empty.
     */
    private List<WishDropModel> dataList;

    public AnimatedViewPagerAdapter(FragmentManager fm, List<WishDropModel> dataList) {
        super(fm);
        this.dataList = dataList;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built each time the pager needs this page.
        return WishDropDetailsFragment.getInstance(dataList.get(position));
    }

    @Override
    public int getCount() {
        // The pager activity finishes but still builds the adapter when no list was stored.
        return dataList == null ? 0 : dataList.size();
    }
}
