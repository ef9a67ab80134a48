/*
 * Gives ShopSearchFragment a search url prefix and a shop name; the base class appends the encoded
 * keyword and stamps the name on each result.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping.Amazon;

import com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping.ShopSearchFragment;

/**
 * The Amazon tab of ShoppingSearchActivity.
 */
public class AmazonSearchFragment extends ShopSearchFragment {

    @Override
    protected String getSearchUrl() {
        return "https://shop-amazon.example/app/api.php?action=amazon_search&keyword=";
    }

    @Override
    protected String getWishFrom() {
        return "Amazon";
    }
}
