/*
 * Like the other shop tab, this supplies only the endpoint and the name stamped on each product;
 * all the searching happens in ShopSearchFragment.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping.Etsy;

import com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping.ShopSearchFragment;

/**
 * The Etsy tab of ShoppingSearchActivity.
 */
public class EtsySearchFragment extends ShopSearchFragment {

    @Override
    protected String getSearchUrl() {
        return "https://shop-etsy.example/app/api.php?action=etsy_search&keyword=";
    }

    @Override
    protected String getWishFrom() {
        return "Etsy";
    }
}
