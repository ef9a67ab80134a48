/*
 * The contract the presenter uses to reach the activity's two search fragments, so that the pager
 * pages and query forwarding act on the same instances.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping;

import com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping.Amazon.AmazonSearchFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping.Etsy.EtsySearchFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

public interface ShoppingSearchView extends Viewable<ShoppingSearchPresenter> {

    AmazonSearchFragment getAmazonFragment();

    EtsySearchFragment getEtsyFragment();
}
