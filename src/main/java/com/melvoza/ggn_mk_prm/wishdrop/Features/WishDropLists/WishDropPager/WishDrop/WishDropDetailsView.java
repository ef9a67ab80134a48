/*
 * Callbacks the presenter uses to read the current wish and to push fetched data, like results and
 * share outcomes back into the screen that shows a single wish.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDrop;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

public interface WishDropDetailsView extends Viewable<WishDropDetailsPresenter> {
    void updateWishDropData(WishDropModel wishDropModel);

    WishDropModel getWishDropModel();

    void unLikedSuccessfully();

    void likedSuccessfully(String data);

    void shareButtonClicked();

    void wishSharedSuccessfully(String output);
}
