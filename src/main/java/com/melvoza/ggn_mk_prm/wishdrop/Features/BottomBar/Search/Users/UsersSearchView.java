/*
 * Contract the search presenter uses to read the page to request and to push the accumulated
 * result list back.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Users;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.util.List;

public interface UsersSearchView extends Viewable<UsersSearchPresenter> {
    String getPageNumber();

    void updateUsersList(List<ProfileModel> listData);
}
