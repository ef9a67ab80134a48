/*
 * Builds the two-page pager adapter and sends each submitted query to both search fragments. The
 * adapter is an inner class, so its pages come through getView() from the attached activity, and
 * they are the same fragments the query goes to.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;

public class ShoppingSearchPresenter extends BasePresenter<ShoppingSearchView> {

    public PagerAdapter getPagerAdapter(FragmentManager supportFragmentManager) {
        // getInstance makes a second adapter on the same FragmentManager; that second one is
        // returned, and the first is discarded.
        return new SectionsPagerAdapter(supportFragmentManager).getInstance(supportFragmentManager);
    }

    public void onQueryTextSubmitt(String query) {
        // The view must be attached and both fragments set; the second tab's fragment is searched
        // first.
        getView().getEtsyFragment().searchProduct(query);
        getView().getAmazonFragment().searchProduct(query);
    }


    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {


        public SectionsPagerAdapter getInstance(FragmentManager supportFragmentManager) {
            return new ShoppingSearchPresenter.SectionsPagerAdapter(supportFragmentManager);
        }

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the first tab; every other position maps to the second fragment.
            return position == 0 ? getView().getAmazonFragment() : getView().getEtsyFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem; a position outside 0 and 1 returns null.
            String title = null;
            switch (position) {
                case 0:
                    title = "Amazon";
                    break;
                case 1:
                    title = "Etsy";
                    break;
            }
            return title;
        }
    }
}
