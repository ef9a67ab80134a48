/*
 * Loads a wish's comments page by page and posts new ones through ApiManager, keeping every result
 * in one list that the view also uses. getComments appends each fetched page to commentsList, so
 * clearList has to run before page 1 is requested again or rows repeat. postComment puts a local
 * comment at the top of that same list right away. When the server answers, it gives that comment
 * the returned id, or drops it on failure. The view supplies the user, wish id, page number and
 * message, and receives the list through updateCommentList and updateMyComment.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DateHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsPresenter extends BasePresenter<CommentsView> {
    /**
     * Holds all loaded pages plus pending posts, with new posts at index 0; getList returns this
     * same instance, so the view and presenter share one list.
     */
    List<CommentModel> commentsList = new ArrayList<>();

    public List<CommentModel> getList() {
        return commentsList;
    }

    public void getComments() {
        // Page numbers are compared as strings, so only the text "1" shows the loading indicator;
        // later pages load without it.
        if(getView().getPageNumber().equals("1"))
            getView().showLoading();
        new ApiManager() {
            @Override
            protected String getApiPath() {
                // Built from the view's current user id, wish id and page; for example, page "2"
                // ends the query with &page=2.
                return "https://web.giftbox.example/app/service.php?wishdrop=comments_list" + "&user_id=" + getView().getLocalData().getUserid() + "&wish_id=" + getView().getWishId()+"&page="+getView().getPageNumber();
            }

            @Override
            protected void OnSuccess(Object output) {
                try {
                    if (getView() != null) {
                        // Loading is hidden before parsing, so a malformed body still clears it;
                        // the JSONException is only printed.
                        getView().hideLoading();
                        JSONObject jsonObject = new JSONObject(output.toString());
                        // Each page is appended, never merged, so requesting the same page twice
                        // lists its comments twice.
                        commentsList.addAll(CommentModel.parseJsonList(jsonObject.optJSONArray("comments")));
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
                    // On failure the unchanged list is passed back so the view can stop waiting.
                    getView().updateCommentList(commentsList);
                }
            }
        }.executeGet();
    }

    public void postComment() {
        // An empty message sends nothing and adds no row.
        if (!getView().getCommentMessage().isEmpty()) {
            // Each post keeps its own comment, so an earlier answer finds the right one.
            final CommentModel commentModel = new CommentModel();
            // The parameters are read from the view, not from commentModel, so filling the model
            // in after executePost doesn't change what is sent.
            new ApiManager() {
                @Override
                protected HashMap<String, String> getInputParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_id", getView().getLocalData().getUserid());
                    params.put("wish_id", getView().getWishId());
                    params.put("comment", getView().getCommentMessage());
                    return params;
                }

                @Override
                protected String getApiPath() {
                    return "https://web.giftbox.example/app/service.php?wishdrop=write_comment";
                }

                @Override
                protected void OnSuccess(Object output) {
                    try {
                        JSONObject jsonObject = new JSONObject(output.toString());
                        for (int i = 0; i < commentsList.size(); i++) {
                            // Matched by identity rather than text, so two posts with the same
                            // words stay apart; if clearList emptied the list meanwhile, no row is
                            // found and nothing updates.
                            if (commentsList.get(i) == commentModel) {
                                // An empty comment_id marks the row as pending until this value
                                // arrives.
                                commentModel.setComment_id(jsonObject.optString("comment_id"));
                                commentsList.set(i, commentModel);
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
                        getView().displayError(error);
                        if (commentModel != null) {
                            // Removes only this post's row; other rows already in the list stay.
                            commentsList.remove(commentModel);
                        }
                    }
                }
            }.executePost();
            commentModel.setComment(getView().getCommentMessage());
            commentModel.setComment_id("");
            commentModel.setDate_time(DateHelper.getInstance().getCurrentDateString());
            commentModel.setWish_id(getView().getWishId());
            commentModel.setReply_comment("");
            commentModel.setReply_comments_count("");
            ProfileModel profileModel = new ProfileModel();
            profileModel.setUserId(getView().getLocalData().getUserid());
            profileModel.setName(getView().getLocalData().getName());
            profileModel.setProfile_pic(getView().getLocalData().getPhotoUrl());
            commentModel.setCommentUser(profileModel);
            commentModel.setReplyUser(null);
            // Inserted at index 0 so the new comment shows above the loaded pages, with an empty
            // comment_id until the server answers.
            commentsList.add(0, commentModel);
        }
    }

    public void clearList() {
        commentsList.clear();
    }
}
