/*
 * Holds one comment on a wish together with its newest reply, as strings plus two ProfileModel
 * authors. Two static parsers build lists from server JSON arrays in two shapes: top-level
 * comments, and reply rows mapped into the same fields. The Parcelable part lets an instance be
 * written to a Parcel and rebuilt from it. writeToParcel and the Parcel constructor must handle
 * the same nine fields in the same order.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentModel implements Parcelable {
    /**
     * Every value is kept as the string parsed, counts included; the adapter shows
     * reply_comments_count followed by " Replies".
     */
    private String comment_id, comment, reply_comment, reply_comments_count, date_time, wish_id, reply_date_time;
    /**
     * commentUser wrote the comment. replyUser wrote the newest reply, and the adapter shows a
     * reply preview only when it is set.
     */
    private ProfileModel commentUser, replyUser;

    public String getReply_date_time() {
        return reply_date_time;
    }

    public void setReply_date_time(String reply_date_time) {
        this.reply_date_time = reply_date_time;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. A field added to one side and
     * not the other makes every later read get the wrong value.
     */
    protected CommentModel(Parcel in) {
        comment_id = in.readString();
        comment = in.readString();
        reply_comment = in.readString();
        reply_comments_count = in.readString();
        date_time = in.readString();
        wish_id = in.readString();
        reply_date_time = in.readString();
        commentUser = in.readParcelable(ProfileModel.class.getClassLoader());
        replyUser = in.readParcelable(ProfileModel.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract: Android uses this static field to rebuild single
     * instances and arrays of them.
     */
    public static final Creator<CommentModel> CREATOR = new Creator<CommentModel>() {
        @Override
        public CommentModel createFromParcel(Parcel in) {
            return new CommentModel(in);
        }

        @Override
        public CommentModel[] newArray(int size) {
            return new CommentModel[size];
        }
    };

    public String getReply_comment() {
        return reply_comment;
    }

    public void setReply_comment(String reply_comment) {
        this.reply_comment = reply_comment;
    }

    public String getReply_comments_count() {
        return reply_comments_count;
    }

    public void setReply_comments_count(String reply_comments_count) {
        this.reply_comments_count = reply_comments_count;
    }

    /**
     * Empty instance that the setters fill, as both parsers do.
     */
    public CommentModel() {
    }

    public String getWish_id() {

        return wish_id;
    }

    public void setWish_id(String wish_id) {
        this.wish_id = wish_id;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public ProfileModel getCommentUser() {
        return commentUser;
    }

    public void setCommentUser(ProfileModel commentUser) {
        this.commentUser = commentUser;
    }

    public ProfileModel getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(ProfileModel replyUser) {
        this.replyUser = replyUser;
    }

    /**
     * Turns each array element into a comment, copying the top-level keys and parsing the authors
     * from UserData and UserData_reply. The opt getters don't throw on absent keys. An element
     * that isn't an object throws inside the try, is printed and skipped, so the list can be
     * shorter than the array. An empty array gives an empty list.
     */
    public static List<CommentModel> parseJsonList(JSONArray arrData) {
        List<CommentModel> list = new ArrayList<CommentModel>();
        JSONObject jsondata_object;
        for (int i = 0; i < arrData.length(); i++) {
            try {
                jsondata_object = arrData.getJSONObject(i);
                CommentModel commentModel = new CommentModel();
                commentModel.setComment(jsondata_object.optString("comment"));
                commentModel.setComment_id(jsondata_object.optString("comment_id"));
                commentModel.setDate_time(jsondata_object.optString("date_time"));
                commentModel.setWish_id(jsondata_object.optString("wish_id"));
                commentModel.setReply_date_time(jsondata_object.optString("reply_date_time"));
                commentModel.setReply_comment(jsondata_object.optString("reply_comment"));
                commentModel.setReply_comments_count(jsondata_object.optString("reply_comments_count"));
                commentModel.setCommentUser(new ProfileModel().parseJson(jsondata_object.optJSONObject("UserData")));
                commentModel.setReplyUser(new ProfileModel().parseJson(jsondata_object.optJSONObject("UserData_reply")));


                list.add(commentModel);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Maps reply rows into this same type. The reply text goes into both comment and
     * reply_comment, and date_time into both dates. wishId comes from the caller, because no wish
     * key is read from the row. The count is fixed at "0" and commentUser is left null; only
     * replyUser is parsed. Bad elements are skipped as in parseJsonList.
     */
    public static List<CommentModel> parseJsonListReply(JSONArray arrData, String wishId) {
        List<CommentModel> list = new ArrayList<CommentModel>();
        JSONObject jsondata_object;
        for (int i = 0; i < arrData.length(); i++) {
            try {
                jsondata_object = arrData.getJSONObject(i);
                CommentModel commentModel = new CommentModel();
                commentModel.setComment(jsondata_object.optString("comment_reply"));
                commentModel.setComment_id(jsondata_object.optString("comment_reply_id"));
                commentModel.setDate_time(jsondata_object.optString("date_time"));
                commentModel.setWish_id(wishId);
                commentModel.setReply_date_time(jsondata_object.optString("date_time"));
                commentModel.setReply_comment(jsondata_object.optString("comment_reply"));
                commentModel.setReply_comments_count("0");
                commentModel.setCommentUser(null);
                commentModel.setReplyUser(new ProfileModel().parseJson(jsondata_object.optJSONObject("UserData_reply")));


                list.add(commentModel);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;

    }

    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the format the Parcel constructor reads back. The two authors go last as
     * nested Parcelables, written with the same flags.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(comment_id);
        parcel.writeString(comment);
        parcel.writeString(reply_comment);
        parcel.writeString(reply_comments_count);
        parcel.writeString(date_time);
        parcel.writeString(wish_id);
        parcel.writeString(reply_date_time);
        parcel.writeParcelable(commentUser, i);
        parcel.writeParcelable(replyUser, i);
    }
}
