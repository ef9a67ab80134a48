/*
 * Gives one shared access point to the sticker list kept in local storage. Every read and write
 * goes through LocalDataHelper, so nothing is cached in memory.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Stickers;

import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.LocalDataHelper;

import java.util.ArrayList;
import java.util.List;

public class StickerHelper {

    private static String LOCAL_STICKER_LIST = "StickersG";
    private static final StickerHelper ourInstance = new StickerHelper();

    public static StickerHelper getInstance() {
        return ourInstance;
    }

    private StickerHelper() {
    }

    public List<StickerModel> getStickers(Context context) {

        // Reading and writing use the same list name, so this returns what saveSticker last wrote.
        return new LocalDataHelper<StickerModel>().setListName("stickerList.srl").read(context);
    }

    public void saveSticker(Context context, ArrayList<StickerModel> list) {
        new LocalDataHelper<StickerModel>().setListName("stickerList.srl").write(context, list);
    }
}
