/*
 * Downloads the sticker list and saves it through StickerHelper. Errors are ignored, so a failed
 * request leaves the stored stickers as they were.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Stickers;

import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import org.json.JSONObject;

public class UpdateStickers extends ApiManager {

    private final Context context;

    public UpdateStickers(Context context) {
        this.context = context;
    }

    @Override
    protected String getApiPath() {
        return "https://web.giftapp.example/app/wishdrop.php?wishdrop=get_stickers";
    }

    @Override
    protected void OnSuccess(Object output) {
        // Subclasses that override this must call super, or nothing is saved.
        saveStickersList(output.toString());
    }

    @Override
    protected void OnError(String error) {

    }

    private void saveStickersList(String stickersJson) {
        try {
            // The response must be a JSON object with a "stickers" array; if parsing or saving
            // fails the exception is printed and nothing is written.
            StickerHelper.getInstance().saveSticker(context, new StickerModel().parseJsonArray(new JSONObject(stickersJson).getJSONArray("stickers")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
