/*
 * Contract between FriendsListPresenter and the screen listing one user's friends: the screen
 * reports the page and user to fetch, and receives the accumulated list.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Friends;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.util.List;

public interface FriendsListView extends Viewable<FriendsListPresenter> {
    String getPageNumber();

    /**
     * The user whose friends are listed.
     */
    String getUserId();

    void updateFriendsList(List<ProfileModel> list);
}
