/*
 * Contract the reply screen implements for ReplyCommentPresenter: it supplies the wish, main
 * comment, message and page, toggles the post button, and receives the reply list after loads and
 * posts.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.Reply;

import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.CommentModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.util.List;

public interface ReplyCommentView extends Viewable<ReplyCommentPresenter> {
    String getWishId();

    String getCommentMessage();

    /**
     * The comment being replied to; its comment_id selects the replies to load and links new ones.
     */
    CommentModel getMainComment();

    void disablePostButton();

    void enablePostButton();

    String getPageNumber();

    void updateCommentList(List<CommentModel> commentList);

    void updateMyComment(List<CommentModel> commentList);
}
