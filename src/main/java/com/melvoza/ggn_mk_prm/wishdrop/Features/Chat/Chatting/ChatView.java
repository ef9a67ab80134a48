/*
 * Contract between the chat screen and ChatPresenter: the presenter reads the page, the typed text
 * and the partner from it, and pushes list, row and status changes back.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Chatting;

import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.util.List;

public interface ChatView extends Viewable<ChatPresenter> {

    int getPageNumber();
    String getMessageText();
    ProfileModel getOtherUserData();
    Context getActivity();
    void updateChatList(List<MsgDataModel> listData);
    void updateMyMessage(List<MsgDataModel> listData);
    /**
     * Positions are indexes into the presenter's chat list.
     */
    void updateAdapterPosition(int position);
    void removeAdapterPosition(int position);
    void clearEditText();
    void chatCleared();
    void userBlocked();
    void iAmBlocked();


}
