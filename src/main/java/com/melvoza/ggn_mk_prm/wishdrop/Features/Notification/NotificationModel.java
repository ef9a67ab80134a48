/*
 * Holds one notification from the server and builds lists of them from the response text.
 * parseJsonList reads each entry's id, message and time as strings, and hands the nested "data"
 * object to WishDropModel.parseJson for the related wish.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Notification;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notification. data is the wish it is about (wish id "" when none) whose user profile is the
 * user who acted.
 */
public class NotificationModel {
    private String notifyId;
    private String message;
    private String date_time;
    private WishDropModel data;

    public String getNotifyId() {
        return notifyId;
    }

    public String getMessage() {
        return message;
    }

    public String getDate_time() {
        return date_time;
    }

    public WishDropModel getData() {
        return data;
    }

    public void setData(WishDropModel data) {
        this.data = data;
    }

    /**
     * Reads the "data" array of get_notifications, newest first. Malformed JSON gives an empty or
     * partial list, never null.
     */
    public static List<NotificationModel> parseJsonList(String json) {
        List<NotificationModel> list = new ArrayList<>();
        try {
            // A response without a "data" array throws here and yields an empty list.
            JSONArray array = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                NotificationModel model = new NotificationModel();
                // optString gives "" for a missing key, so these three fields are never null after
                // parsing.
                model.notifyId = object.optString("notify_id");
                model.message = object.optString("message");
                model.date_time = object.optString("date_time");
                // optJSONObject returns null when "data" is missing or not an object, and that
                // null goes to parseJson as is.
                model.setData(new WishDropModel().parseJson(object.optJSONObject("data")));
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
