/*
 * Fetches feed pages over HTTP and keeps every loaded WishDropModel in one growing list that the
 * view displays directly. Each successful page is parsed from the response's drops array and
 * appended, and then the full list goes back to the view. Failures send the same unchanged list,
 * so the view stops loading more. Single-item updates replace matching entries in place and ask
 * the view to redraw that position.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Feeds;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedsPresenter extends BasePresenter<FeedsView> {
    /**
     * Shared by reference with the adapter, so clearing or appending here changes what the adapter
     * shows.
     */
    List<WishDropModel> datalist = new ArrayList<>();

    public List<WishDropModel> getList() {
        return datalist;
    }


    public void getFeedsList() {
        // Only the first page shows the loading indicator; later pages don't call showLoading.
        if (getView().getPageNumber() == 1) {
            getView().showLoading();
        }
        new ApiManager() {
            @Override
            protected String getApiPath() {
                // Builds the request from the view's base path plus user_id and page query
                // parameters, for example page=2 after one load-more.
                return getView().getAPIpath() + "&user_id=" + getView().getLocalData().getUserid() + "&page=" + getView().getPageNumber();
            }

            @Override
            protected void OnSuccess(Object output) {
                try {
                    // getView() can be null by the time the reply arrives, and then the result is
                    // dropped.
                    if (getView() != null) {
                        getView().hideLoading();
                        datalist.addAll(WishDropModel.getWishDropModelList(new JSONObject(output.toString()).getJSONArray("drops")));
                        getView().updateFeedsList(datalist);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures go through the same path as network errors.
                    OnError(e.getMessage());
                }
            }

            @Override
            protected void OnError(String error) {
                if (getView() != null) {
                    getView().hideLoading();
                    // Passing the unchanged list shows the view zero new rows, which turns
                    // load-more off.
                    getView().updateFeedsList(datalist);
                }
            }
        }.executeGet();
    }

    public void clearList() {
        datalist.clear();
    }

    public void updateWishDataInList(WishDropModel wishDropModel) {
        if (datalist == null || datalist.isEmpty()) {
            getView().refreshData();
            return;
        }
        // An entry without an id or profile can't be matched, so the list is reloaded instead.
        if (wishDropModel.getWishId() == null || wishDropModel.getUserProfile() == null) {
            getView().refreshData();
            return;
        }
        // The loop doesn't stop at the first match, so every entry with the same wish id is
        // replaced and redrawn.
        for (int i = 0; i < datalist.size(); i++) {
            WishDropModel data = datalist.get(i);
            if (data.getWishId().equals(wishDropModel.getWishId())) {
                datalist.remove(i);
                datalist.add(i, wishDropModel);
                getView().notifyDataUpdated(i);
            }
        }
    }

    public List<WishDropModel> getListData() {
        return datalist;
    }
}
