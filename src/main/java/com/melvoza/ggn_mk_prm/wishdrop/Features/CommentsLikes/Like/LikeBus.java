/*
 * Event payload of a wish id and a user id; LikeListFragment reloads when the wish matches or the
 * user appears in its list.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Like;

public class LikeBus  {

    private String wishId;

    private String userId;
    public LikeBus(String wishId, String userId){
        this.wishId =wishId;
        this.userId=userId;
    }

    public String getWishId() {
        return wishId;
    }

    public String getUserId() {
        return userId;
    }
}
