/*
 * Fetches one page of a friend's wishes or drops for a user and hands the parsed list to a
 * subclass. getData picks one of two endpoints by the drop flag and then calls executeGet. The
 * request path joins that endpoint, the two ids and the subclass's current page number. A
 * successful response is parsed into WishDropModel objects for responseList, and parse failures
 * and request errors both end in onError.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists;

import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import java.util.HashMap;
import java.util.List;

public abstract class WishDropList extends ApiManager {
    private String userId;
    private String freindId;
    String basePath;

    public WishDropList(Context con, String userId, String freindId) {
        super(con);
        this.userId = userId;
        this.freindId = freindId;

    }

    public WishDropList( String userId, String freindId) {
        this.userId = userId;
        this.freindId = freindId;

    }

    public void getData(boolean isDrop) {

        // apiPath reads basePath, so the request path is complete only after getData has set it.
        if (isDrop) {
            basePath = "https://web.app-host.example/app/wishdrop.php?wishdrop=get_drop";
        } else {
            basePath = "https://web.app-host.example/app/wishdrop.php?wishdrop=get_wishes";
        }

        executeGet();
    }

    @Override
    protected HashMap<String, String> getInputParams() {
        return null;
    }

    @Override
    protected String getApiPath() {
        return apiPath();
    }

    @Override
    protected void OnSuccess(Object output) {
        try {
            responseList(WishDropModel.parseListJsonArray(output.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }

    @Override
    protected void OnError(String error) {
        if (error != null) {
            onError(error);
        } else {
            // A null error still reaches the subclass, as a generic message.
            onError("Error has been occurred");
        }
    }

    private String apiPath() {
        return basePath + "&user_id=" + userId + "&friend_id=" + freindId + "&page=" + getPageNumber();
    }

    protected abstract String getPageNumber();


    protected abstract void responseList(List<WishDropModel> wishDropModels);

    protected abstract void onError(String errorMessage);
}
