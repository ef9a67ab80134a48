/*
 * Fetches the users who liked a wish, one page per GET request, and hands the accumulated list to
 * LikeListView. Pages append to one list kept across calls, so the view can work out the size of
 * each new page. clearList empties it before a reload from page one.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Like;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LikeListPresenter extends BasePresenter<LikeListView> {

    List<ProfileModel> list = new ArrayList<>();

    public List<ProfileModel> getList() {
        return list;
    }

    public void getLikeList() {

        getView().showLoading();

        new ApiManager() {
            @Override
            protected HashMap<String, String> getInputParams() {
                // No body parameters are sent; all inputs go in the query string built by
                // getAPIPath.
                return null;
            }

            @Override
            protected String getApiPath() {
                return getAPIPath();
            }

            @Override
            protected void OnSuccess(Object output) {
                // The null check skips callbacks that arrive when no view is attached.
                if (getView() != null) {
                    getView().hideLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(output.toString());
                        list.addAll(ProfileModel.parseJsonListLIKE_LIST(jsonObject.getJSONArray("drops")));

                        if (list != null) {
                            getView().updateLikeList(list);
                        }
                    } catch (Exception e) {
                        // A parse failure still hands back the list so far, so the view can
                        // refresh its empty state.
                        e.printStackTrace();
                        getView().updateLikeList(list);
                    }
                }
            }

            @Override
            protected void OnError(String error) {
                if (getView() != null) {
                    getView().hideLoading();
                    getView().updateLikeList(list);

                }
            }

        }.executeGet();

    }

    /**
     * Reads the user id, wish id and page number from the view, so a view must be attached when
     * the request is built.
     */
    private String getAPIPath() {
        return "https://web.app-host.example/app/wishdrop.php?wishdrop=get_users_who_liked&user_id=" + getView().getLocalData().getUserid() +
                "&wish_id=" + getView().getWishId() +
                "&page=" + getView().getPageNumber();
    }

    public void clearList() {
        list.clear();
    }
}
