/*
 * Builds a two-tab pager. Each tab is a WishDropListFragment for the same friend id, one built as
 * a wishes list and one as a drops list. The tab strip is bound to the pager, so titles and swipes
 * stay in step.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.TabsPagerAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.R;

/**
 * The drawer's Lists screen: a Wishes tab and a Drops tab, each a WishDropListFragment for the
 * same friend id ("" = my own lists). getInstanceWish opens on the Wishes tab.
 */
public class ListWishDropTabFragment extends Fragment {

    private String friendId;

    public static Fragment getInstanceWish(String friendId) {
        ListWishDropTabFragment fragment = new ListWishDropTabFragment();
        // Read only in onCreateView, where the same value goes to both tabs.
        fragment.friendId = friendId;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_tabs_pager, container, false);

        ViewPager viewPager = view.findViewById(R.id.pagerTabs);
        // The child fragment manager is used because the tabs are nested inside this fragment, so
        // they are created and destroyed along with it.
        viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager())
                .addTab("Wishes", WishDropListFragment.getInstanceWish(friendId))
                .addTab("Drops", WishDropListFragment.getInstanceDrop(friendId)));
        ((TabLayout) view.findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
        return view;
    }
}
