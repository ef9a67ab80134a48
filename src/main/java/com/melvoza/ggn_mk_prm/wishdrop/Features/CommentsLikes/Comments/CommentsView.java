/*
 * Contract the comments screen implements for CommentsPresenter: it supplies the wish id, typed
 * message and page number, and receives the shared list after each load and post.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.util.List;

public interface CommentsView extends Viewable<CommentsPresenter> {
    String getWishId();

    String getCommentMessage();

    void disablePostButton();

    void enablePostButton();

    String getPageNumber();

    void updateCommentList(List<CommentModel> commentList);

    void updateMyComment(List<CommentModel> commentList);
}
