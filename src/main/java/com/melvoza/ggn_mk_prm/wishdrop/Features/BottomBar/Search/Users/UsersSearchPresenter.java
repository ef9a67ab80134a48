/*
 * Fetches one page of user search results by POST and appends them to a list kept across pages,
 * handing that same list to the view after every reply. Page "1", read from the view, starts a
 * fresh search: it clears the list and shows the progress bar.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Users;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersSearchPresenter extends BasePresenter<UsersSearchView> {

    private List<ProfileModel> datalist = new ArrayList<>();

    public void getUsersList(final String searchQuery) {

        if (getView().getPageNumber().equals("1")) {
            getView().showLoading();
            clearList();
        }

        new ApiManager() {
            @Override
            protected HashMap<String, String> getInputParams() {
                HashMap<String, String> map = new HashMap<>();
                // The request fields are the current user id, the keyword and the view's page
                // string, all read when the request is built.
                map.put("user_id", getView().getLocalData().getUserid());
                map.put("keyword", searchQuery);
                map.put("page", getView().getPageNumber());
                return map;
            }

            @Override
            protected String getApiPath() {
                return "https://web.service-host.example/app/wishdrop.php?wishdrop=search_user";
            }

            @Override
            protected void OnSuccess(Object output) {

                try {
                    // The view may have been detached by the time the reply arrives; in that case
                    // the reply is dropped.
                    if (getView() != null) {
                        getView().hideLoading();
                        datalist.addAll(ProfileModel.parseJsonList(new JSONObject(output.toString()).getJSONArray("users")));
                        getView().updateUsersList(datalist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without a parseable users array takes the error path. That path
                    // still hides the progress bar and redelivers the unchanged list, so the view
                    // can settle its empty or paging state.
                    OnError(e.getMessage());
                }
            }

            @Override
            protected void OnError(String error) {

                if (getView() != null) {
                    getView().hideLoading();
                    getView().updateUsersList(datalist);
                }
            }
        }.executePost();
    }

    public void clearList() {
        datalist.clear();
    }
}
