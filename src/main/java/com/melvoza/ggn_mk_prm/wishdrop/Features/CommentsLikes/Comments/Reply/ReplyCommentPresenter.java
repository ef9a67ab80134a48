/*
 * Loads the replies under one main comment page by page and posts new replies, sharing one list
 * with the view. getReplyCommentsList appends each page of "replies" to commentsList, so clearList
 * must run before page 1 is reloaded. postReply disables the post button, sends the request, then
 * at once shows a local reply at the top of the list, held in the commentModel field. The server's
 * answer either gives that reply its id and broadcasts it on EventBus, or removes it. detachView
 * unregisters the view from EventBus before the base detach.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.Reply;

import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.CommentModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DateHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyCommentPresenter extends BasePresenter<ReplyCommentView> {
    List<CommentModel> commentsList = new ArrayList<>();
    /**
     * The reply most recently built by postReply; both callbacks read this field when they run,
     * not the value it had when the request was sent.
     */
    private CommentModel commentModel;

    public List<CommentModel> getList() {
        return commentsList;
    }

    public void getReplyCommentsList() {
        // Only the text "1" shows the loading indicator.
        if(getView().getPageNumber().equals("1"))
            getView().showLoading();
        new ApiManager() {
            @Override
            protected String getApiPath() {
                // The main comment from the view decides whose replies are fetched; its comment_id
                // goes into the query.
                return "https://web.giftbox.example/app/service.php?wishdrop=reply_comments_list" + "&user_id=" + getView().getLocalData().getUserid() + "&comment_id=" + getView().getMainComment().getComment_id()+"&page="+getView().getPageNumber();
            }

            @Override
            protected void OnSuccess(Object output) {
                try {
                    if (getView() != null) {
                        getView().hideLoading();
                        JSONObject jsonObject = new JSONObject(output.toString());
                        // The view's wish id is passed to the parser along with the replies; pages
                        // are appended, not merged.
                        commentsList.addAll(CommentModel.parseJsonListReply(jsonObject.optJSONArray("replies"), getView().getWishId()));
                        getView().updateCommentList(commentsList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void OnError(String error) {
                if (getView() != null) {
                    getView().hideLoading();
                    getView().updateCommentList(commentsList);
                }
            }
        }.executeGet();
    }

    public void clearList() {
        if (commentsList != null)
            commentsList.clear();
    }

    public void postReply() {
        if (!getView().getCommentMessage().isEmpty()) {
            // Re-enabled in both OnSuccess and OnError.
            getView().disablePostButton();
            new ApiManager() {
                @Override
                protected HashMap<String, String> getInputParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_id", getView().getLocalData().getUserid());
                    params.put("wish_id", getView().getWishId());
                    params.put("comment", getView().getCommentMessage());
                    // The reply is tied to the main comment through its comment_id.
                    params.put("comment_id", getView().getMainComment().getComment_id());
                    return params;
                }

                @Override
                protected String getApiPath() {
                    return "https://web.giftbox.example/app/service.php?wishdrop=write_comment_reply";
                }

                @Override
                protected void OnSuccess(Object output) {
                    try {
                        if (getView() != null)
                            getView().enablePostButton();
                        JSONObject jsonObject = new JSONObject(output.toString());
                        WishDropModel wishDropModel=new WishDropModel();
                        wishDropModel.setWishId(commentModel.getWish_id());
                        // Subscribers first get a WishDropModel carrying only the wish id, then
                        // the reply itself.
                        EventBus.getDefault().post(wishDropModel);
                        EventBus.getDefault().post(commentModel);
                        for (int i = 0; i < commentsList.size(); i++) {
                            // Rows are matched by comment text and the first equal text wins,
                            // which is why the local reply stores its message in comment as well
                            // as reply_comment.
                            if (commentsList.get(i).getComment()
                                    .equals(commentModel.getComment())) {
                                commentsList.remove(i);
                                // The server's comment_reply_id becomes the row's comment_id,
                                // which Delete.REPLY later sends.
                                commentModel.setComment_id(jsonObject.optString("comment_reply_id"));
                                commentsList.add(i, commentModel);
                                getView().updateMyComment(commentsList);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void OnError(String error) {
                    if (getView() != null) {
                        getView().enablePostButton();
                        getView().displayError(error);
                        if (commentModel != null) {
                            // Drops the local reply and redraws, so a failed send leaves no row.
                            commentsList.remove(commentModel);
                            getView().updateMyComment(commentsList);
                        }
                    }
                }
            }.executePost();
            commentModel = new CommentModel();
            // The message goes into reply_comment, which the adapter shows, and into comment,
            // which OnSuccess matches on.
            commentModel.setReply_comment(getView().getCommentMessage());
            commentModel.setComment_id("");
            commentModel.setReply_date_time(DateHelper.getInstance().getCurrentDateString());
            commentModel.setWish_id(getView().getWishId());
            commentModel.setComment(getView().getCommentMessage());
            commentModel.setReply_comments_count("");
            ProfileModel profileModel = new ProfileModel();
            profileModel.setUserId(getView().getLocalData().getUserid());
            profileModel.setName(getView().getLocalData().getName());
            profileModel.setProfile_pic(getView().getLocalData().getPhotoUrl());
            commentModel.setReplyUser(profileModel);
            // Reply rows carry their author in replyUser and leave commentUser null; the adapter
            // reads replyUser for the name, picture and delete check.
            commentModel.setCommentUser(null);
            commentsList.add(0, commentModel);
            // Shown at once, before the server answers, with an empty comment_id.
            getView().updateMyComment(commentsList);
        }
    }

    @Override
    public void detachView() {
        try {
            // Any exception from unregistering is printed so the base detach still runs.
            EventBus.getDefault().unregister(getView());
        }catch (Exception e){
            e.printStackTrace();
        }
        super.detachView();
    }
}
