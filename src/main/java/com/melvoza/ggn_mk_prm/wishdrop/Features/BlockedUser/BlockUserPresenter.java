/*
 * Fetches the signed-in user's blocked users page by page into one growing list. getBlockedList
 * shows loading and requests the page number the view reports. On success it appends the parsed
 * users and hands the whole list back through updateBlockList. On error it hands back the
 * unchanged list. The view must already be attached, since getView is called before the request
 * starts.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BlockUserPresenter extends BasePresenter<BlockUserView> {

    /**
     * Accumulates every page loaded so far; the same instance goes to the view each time, so the
     * view and its adapter share it.
     */
    private List<ProfileModel> list = new ArrayList<>();


    private void clearList() {
        list.clear();
    }

    public void getBlockedList() {
            getView().showLoading();
        new ApiManager() {
            @Override
            protected HashMap<String, String> getInputParams() {
                return null;
            }

            @Override
            protected String getApiPath() {
                return "https://api.service.example/app/wishdrop.php?wishdrop=" +
                        "get_block_users&user_id=" + getView().getLocalData().getUserid() +
                        "&page=" + getView().getPageNumber();
            }

            @Override
            protected void OnSuccess(Object output) {
                getView().hideLoading();
                try {
                    // Users come from the response's users array; if parsing fails, the list and
                    // view stay as they were, though loading has already been hidden.
                    list.addAll(ProfileModel.parseJsonList(new JSONObject(output.toString()).getJSONArray("users")));
                    if (list != null) {
                        getView().updateBlockList(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void OnError(String error) {
                if (getView() != null) {
                    getView().hideLoading();
                    // Returning the unchanged list makes the page look empty to the view; if
                    // currSize was 10 and the list is still 10, the activity sees 0 new rows and
                    // stops loading more.
                    getView().updateBlockList(list);
                }
            }
        }.executeGet();
    }
}
