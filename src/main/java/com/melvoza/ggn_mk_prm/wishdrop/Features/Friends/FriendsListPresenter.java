/*
 * Fetches pages of a user's friends and keeps every page fetched so far in one list, which it
 * hands to the view after each response. The view supplies the page number and the listed user's
 * id. Page 1 shows loading and clears the list, so a reload starts from nothing. The same list
 * object is passed every time, so the view's adapter sees the additions without receiving a new
 * list.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Friends;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsListPresenter extends BasePresenter<FriendsListView> {

    private List<ProfileModel> list = new ArrayList<>();

    /**
     * My own list holds my friends and the requests I received; another user's list holds only
     * that user's accepted friends, with is_friend seen from my side.
     */
    public void getFriendsList() {
        // Later pages keep the list and show no loading; they only append.
        if (getView().getPageNumber().equals("1")) {
            getView().showLoading();
            clearList();
        }

        new ApiManager() {
            @Override
            protected String getApiPath() {
                String myId = getView().getLocalData().getUserid();
                if (getView().getUserId().equals(myId)) {
                    return WebApi.Path.GET_ALL_FRIEND_LIST + "&user_id=" + myId
                            + "&page=" + getView().getPageNumber();
                }
                return WebApi.Path.GET_ACCEPTED_FRIEND_LIST + "&user_id=" + myId
                        + "&friend_id=" + getView().getUserId()
                        + "&page=" + getView().getPageNumber();
            }

            @Override
            protected void OnSuccess(Object output) {
                try {
                    if (getView() != null) {
                        getView().hideLoading();
                        JSONObject jsonObject = new JSONObject(output.toString());
                        list.addAll(ProfileModel.parseJsonList(jsonObject.getJSONArray("users")));
                        getView().updateFriendsList(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void OnError(String error) {
                if (getView() != null) {
                    getView().hideLoading();
                    // On error the unchanged list is sent back, so the view still redraws and
                    // shows tvNoData if nothing has loaded yet.
                    getView().updateFriendsList(list);
                }
            }
        }.executeGet();
    }

    public void clearList() {
        list.clear();
    }
}
