/*
 * Fetches recent chats page by page and keeps one running list shared with the view's adapter.
 * Page 1 clears the list and shows loading, later pages append, and every success or error hands
 * the whole list to the view.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.RecentChat;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import java.util.ArrayList;
import java.util.List;

public class RecentChatPresenter extends BasePresenter<RecentChatView> {
    
    /**
     * One list serves every page; the fragment's adapter holds this same object, so clearing it
     * empties the shown rows too.
     */
    private List<RecentChatModel> list = new ArrayList<>();

    public void clearList() {
        list.clear();
    }

    public void loadRecentChatList() {
        if (getView() != null) {
            int page = getView().getPageNumber();
            if (page == 1) {
                getView().showLoading();
                list.clear();
            }
            new ApiManager() {
                @Override
                protected String getApiPath() {
                    // The user id and page are read from the view when the request is built.
                    return "https://web.giftapp.example/app/wishdrop.php?wishdrop=get_user_chat_list&user_id=" + getView().getLocalData().getUserid() + "&page=" + getView().getPageNumber();
                }

                @Override
                protected void OnSuccess(Object output) {
                    if (getView() != null) {
                        getView().hideLoading();

                        try {
                            // Clearing again on a page-1 result makes it replace, not add to,
                            // anything appended while the request was running.
                            if (getView().getPageNumber() == 1) {
                                list.clear();
                            }

                            list.addAll(new RecentChatModel().parseJsonArray(output.toString()));
                            if (list != null) {
                                getView().updateRecentChatList(list);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void OnError(String error) {
                    if (getView() != null) {
                        getView().hideLoading();
                        // On error the unchanged list goes back so the view still hides loading
                        // and shows the no-data state if it is empty.
                        getView().updateRecentChatList(list);
                    }
                }
            }.executeGet();
        }


    }

}
