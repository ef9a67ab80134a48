/*
 * Holds one row of the recent chat list and parses a page of them from JSON. parseJsonArray is an
 * instance method used as a factory: the receiver stays empty, and each entry becomes a new model.
 * The other user's details are parsed by ProfileModel from the entry's UserData object.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.RecentChat;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation of the recent chat list: the other user and the last message ("" when it was a
 * sticker).
 */
public class RecentChatModel {
    private String userId;
    private String message;
    private String date;
    private ProfileModel otherUserData;

    public String getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public ProfileModel getOtherUserData() {
        return otherUserData;
    }

    /**
     * Reads the "data" array of get_user_chat_list, newest conversation first. Malformed JSON gives
     * an empty or partial list, never null.
     */
    public List<RecentChatModel> parseJsonArray(String json) {
        List<RecentChatModel> list = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                RecentChatModel model = new RecentChatModel();
                // Fields are assigned directly, since the class has no setters; absent keys give
                // "" through optString.
                model.userId = object.optString("user_id");
                model.message = object.optString("message");
                model.date = object.optString("date");
                // optJSONObject yields null when UserData is absent or is not an object, and that
                // null is what ProfileModel.parseJson receives.
                model.otherUserData = new ProfileModel().parseJson(object.optJSONObject("UserData"));
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
