/*
 * One sticker of the sticker list. parseJsonArray, called on any instance, turns the server's
 * array into new models that hold only the sticker path.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Stickers;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serializable so the sticker list can be cached in "stickerList.srl". The sticker value is an
 * image path ("stickers/N.png") and is what a chat message carries.
 */
public class StickerModel implements Serializable {
    private String sticker;

    public String getSticker() {
        return sticker;
    }

    /**
     * Reads the "stickers" array of get_stickers. A malformed entry ends the list there.
     */
    public ArrayList<StickerModel> parseJsonArray(JSONArray stickers) {
        ArrayList<StickerModel> list = new ArrayList<>();
        try {
            for (int i = 0; i < stickers.length(); i++) {
                StickerModel model = new StickerModel();
                // An entry without a sticker key still adds a model, with "" as its path.
                model.sticker = stickers.getJSONObject(i).optString("sticker");
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
