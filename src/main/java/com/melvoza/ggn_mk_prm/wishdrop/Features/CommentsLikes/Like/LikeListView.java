package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Like;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.util.List;

/**
 * Contract LikeListPresenter uses to read the wish id and page number for each request and to
 * return the accumulated list.
 */
public interface LikeListView extends Viewable<LikeListPresenter> {
    void updateLikeList(List<ProfileModel> list);

    String getWishId();

    String getPageNumber();
}
