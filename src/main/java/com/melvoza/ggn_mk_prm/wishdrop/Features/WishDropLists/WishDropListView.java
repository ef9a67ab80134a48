/*
 * Contract the list presenter uses to read paging, friend and mode inputs from its screen and to
 * push rows, single-row notifications and full reloads back.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.util.List;

public interface WishDropListView extends Viewable<WishDropListPresenter> {

    void resetOneItem(String id);

    WishDropListAdapter getWishAdapter();

    void updateWishesList(List<WishDropModel> listData);

    String getPageNumber();

    boolean isDrop();

    void resetListData();

    String getFriendId();

}
