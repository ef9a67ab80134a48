/*
 * Inflates a four-button bar and sends each tap to the screen it opens: Feeds, Search, a new drop,
 * or shopping search to add a wish. The fragment is its own click listener, so onCreateView must
 * wire every button before onClick can see that button's id. A tap on any other view falls through
 * the switch and does nothing.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.Drop.DropWishActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Feeds.FeedsActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.SearchActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping.ShoppingSearchActivity;
import com.melvoza.ggn_mk_prm.wishdrop.R;

/**
 * The bar Navigator.addBottomFragment puts at the bottom of the main screens: Feeds, Search, a new
 * Drop and Add Wish (from a shop).
 */
public class BottomBarFragment extends Fragment implements View.OnClickListener {

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself; attaching it here too would add it twice.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_bar, container, false);
        view.findViewById(R.id.btnFeeds).setOnClickListener(this);
        view.findViewById(R.id.btnSearch).setOnClickListener(this);
        view.findViewById(R.id.btnDrop).setOnClickListener(this);
        view.findViewById(R.id.btnAddWish).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Switching on R.id values needs them to be compile-time constants, which holds in an app
        // module but not in a library module.
        switch (view.getId()) {
            case R.id.btnFeeds:
                FeedsActivity.start(getActivity());
                break;
            case R.id.btnSearch:
                SearchActivity.start(getActivity());
                break;
            case R.id.btnDrop:
                // Passing null selects create mode: DropWishActivity opens with no drop to edit,
                // titles itself "Create Drop" and places the drop at the stored location.
                DropWishActivity.start(getActivity(), null);
                break;
            case R.id.btnAddWish:
                ShoppingSearchActivity.start(getActivity());
                break;
        }
    }
}
