/*
 * Lets the presenter read the page to request and hand back the accumulated chat list.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.RecentChat;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import java.util.List;

public interface RecentChatView extends Viewable<RecentChatPresenter> {

    int getPageNumber();

    void updateRecentChatList(List<RecentChatModel> list);
}
