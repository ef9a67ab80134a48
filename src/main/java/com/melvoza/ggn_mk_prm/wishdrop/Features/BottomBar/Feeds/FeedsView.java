/*
 * Callbacks the presenter uses to pull paging and endpoint details from the feed screen and to
 * push list changes back to it.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Feeds;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.util.List;

public interface FeedsView extends Viewable<FeedsPresenter> {
    void updateFeedsList(List<WishDropModel> listData);

    int getPageNumber();

    String getAPIpath();

    void notifyDataUpdated(int position);

    void refreshData();
}
