/*
 * Wraps one WishDropModel as an EventBus event. CommentsFragment posts one after the user adds a
 * comment, carrying the wish with its raised total.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;

public class CommentBus {
    WishDropModel mWishDropModel;


    public CommentBus(WishDropModel mWishDropModel) {
        this.mWishDropModel = mWishDropModel;
    }

    public WishDropModel getmWishDropModel() {
        return mWishDropModel;
    }

    public void setmWishDropModel(WishDropModel mWishDropModel) {
        this.mWishDropModel = mWishDropModel;
    }
}
