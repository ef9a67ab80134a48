/*
 * Lists what OnlineWishPresenter needs from its screen: setting and reading the name and
 * description, launching the image picker, showing or abandoning the chosen image, and reporting
 * success.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.OnlineWish;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

public interface OnlineWishView extends Viewable<OnlineWishPresenter> {
    void setWishName(String title);

    void getImagesFromWebUrl(String webUrl);

    void showImage(String imageUrl);

    void imageSelectCancelled();

    String getWishName();

    String getDesc();

    void wishAddedSuccessfully(String message);
}
