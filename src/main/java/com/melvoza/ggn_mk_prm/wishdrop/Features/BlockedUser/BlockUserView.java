/*
 * Callback contract for the presenter: it supplies the page number as text and receives the full
 * accumulated list.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.util.List;

public interface BlockUserView extends Viewable<BlockUserPresenter> {
    String getPageNumber();

    void updateBlockList(List<ProfileModel> list);
}
