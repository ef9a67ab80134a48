/*
 * Contract the pager presenter uses on its screen: read and advance the page number, append loaded
 * items, set titles and the current item, report a deletion and supply the feed path.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.util.List;

public interface WishDropPagerView extends Viewable<WishDropPagerPresenter> {

    void incrementPageNumber();

    void updateAdapter(List<WishDropModel> outputList);

    int getPageNumber();

    void updateTitles(String wishName, String startDate);

    void wishDeleted();

    void setCurrentWishDrop(WishDropModel wishDropModel);

    String getFeedsAPIpath();

}
