/*
 * Contract between DropWishPresenter and the form screen: the presenter reads the form through
 * these getters and reports back through dropSaved or an error.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.Drop;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.io.File;

public interface DropWishView extends Viewable<DropWishPresenter> {

    /**
     * The drop being edited, or null when a new drop is created.
     */
    WishDropModel getEditDrop();

    /**
     * Returns the trimmed text; the presenter treats "" as missing.
     */
    String getDropName();

    String getDesc();

    String getTags();

    String getShownTo();

    /**
     * The chosen picture, or null when none was chosen.
     */
    File getImageFile();

    /**
     * Called only after the server reports success, with the drop parsed from its response.
     */
    void dropSaved(WishDropModel wishDropModel);
}
