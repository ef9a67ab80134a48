/*
 * Holds one chat message as received from the server, with a static parser that turns one page of
 * JSON into a list. Every field is a string taken as the server sends it. ChatAdapter reads
 * sender_id to choose the row's side and sticker to choose between picture and text.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Chatting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat message. Either message or sticker is "". A bare instance (no sender) is posted on
 * EventBus to make the chat lists reload.
 */
public class MsgDataModel {
    private String chat_id;
    private String sender_id;
    private String receiver_id;
    private String message;
    private String sticker;
    private String date;

    /**
     * Leaves every field null, which is all the bare reload signal carries.
     */
    public MsgDataModel() {
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSticker() {
        return sticker;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Reads the "data" array of get_chat_messages: one page, newest message first, which is the
     * order of the chat list (drawn reversed, so the newest is at the bottom). Malformed JSON gives
     * an empty or partial list, never null.
     */
    public static List<MsgDataModel> parseJson(String json) {
        List<MsgDataModel> list = new ArrayList<>();
        try {
            // A missing "data" array or text that is not JSON throws here, and the empty list is
            // returned.
            JSONArray data = new JSONObject(json).getJSONArray("data");
            // An entry that is not an object throws mid-loop, and the messages already read are
            // kept.
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                MsgDataModel model = new MsgDataModel();
                // optString gives "" for an absent key, so parsed fields are never null, unlike
                // those of a bare instance.
                model.setChat_id(object.optString("chat_id"));
                model.setSender_id(object.optString("sender_id"));
                model.setReceiver_id(object.optString("receiver_id"));
                model.setMessage(object.optString("message"));
                model.setSticker(object.optString("sticker"));
                model.setDate(object.optString("date"));
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
