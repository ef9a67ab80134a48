package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Stickers;

import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import org.json.JSONArray;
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
        saveStickersList(output.toString());
    }

    @Override
    protected void OnError(String error) {

    }

    private void saveStickersList(String categoryJson) {
        try {
            JSONArray jsonArray = new JSONObject(categoryJson).getJSONArray("stickers");
            StickerHelper.getInstance().saveSticker(context, new StickerModel().parseJsonArray(jsonArray));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
