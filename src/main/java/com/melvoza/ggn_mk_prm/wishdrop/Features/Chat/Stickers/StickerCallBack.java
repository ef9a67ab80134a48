/*
 * Callbacks from the sticker panel: a sticker was tapped, or the close button was.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Stickers;

public interface StickerCallBack {

    void onStickerClick(StickerModel model);

    void onClose();

}
