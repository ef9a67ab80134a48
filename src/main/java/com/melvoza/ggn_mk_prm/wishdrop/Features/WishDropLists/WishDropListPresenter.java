/*
 * Holds the rows of a wish or drop list screen and fills them page by page through a WishDropList
 * request built from the local user id and the view's friend id. A request for page "1" empties
 * the rows first, and every later page appends to them. The same listData object is passed to the
 * view on each response or error. wishUpdated and profileUpdated react to outside edits: they
 * redraw or insert a single row where they can, and otherwise ask the view to reload everything.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class WishDropListPresenter extends BasePresenter<WishDropListView> {

    /**
     * Returns the live list that loadWishDropList appends to, not a snapshot of it.
     */
    public List<WishDropModel> getListData() {
        return listData;
    }

    public List<WishDropModel> listData = new ArrayList<>();

    public void clearList() {
        listData.clear();
    }

    public void loadWishDropList() {

        // Only page "1" wipes the rows, compared as a string. Any later page number keeps the
        // loaded rows and adds to them.
        if (getView() != null && getView().getPageNumber().equals("1")) {
            clearList();
            getView().showLoading();
        }

        if (getView() != null) {

            // The page number is read from the view when the request asks for it, not when it is
            // built. getData receives the view's isDrop flag.
            new WishDropList(getView().getLocalData().getUserid(),getView().getFriendId()) {

                @Override
                protected String getPageNumber() {
                    return getView().getPageNumber();
                }

                @Override
                protected void responseList(List<WishDropModel> outputList) {
                    // The view may detach before the response arrives, and the result is then
                    // dropped.
                    if (getView() == null)
                        return;
                    getView().hideLoading();
                    listData.addAll(outputList);
                    getView().updateWishesList(listData);
                }

                @Override
                protected void onError(String error) {
                    if (getView() == null)
                        return;
                    getView().hideLoading();
                    // On error the rows already held are sent again, so the view still stops
                    // loading and keeps what it shows.
                    getView().updateWishesList(listData);
                }
            }.getData(getView().isDrop());
        }
    }

    public WishDropListPresenter() {
    }


    public void wishUpdated(WishDropModel myWishDrop) {

        // An item without an id or a profile, or an empty list, cannot be placed, so the view
        // reloads the whole list.
        if (myWishDrop.getWishId() == null || myWishDrop.getWishId().isEmpty() ||
                myWishDrop.getUserProfile() == null ||
                listData.isEmpty()) {
            getView().resetListData();
            return;
        }

        for (int i = 0; i < listData.size(); i++) {
            // Matching is by wish id. The row is only notified at index i, so the redraw shows the
            // object already held there, not myWishDrop.
            if (listData.get(i).getWishId().equals(myWishDrop.getWishId())) {
                getView().getWishAdapter().notifyItemChanged(i);
                return;
            }
        }
        // drops are only inserted when they have a location, wishes only when they have a price
        if (getView().isDrop()) {
            if (!myWishDrop.getLocation().isEmpty()) {
                listData.add(0, myWishDrop);
                getView().getWishAdapter().notifyItemInserted(0);
            }
            return;
        }
        if (!myWishDrop.getPrice().isEmpty()) {
            listData.add(0, myWishDrop);
            getView().getWishAdapter().notifyItemInserted(0);
        }

    }

    /**
     * Any row written by the updated user triggers one full reload, and the first match is enough.
     */
    public void profileUpdated(ProfileModel profileModel) {
        if (profileModel.getUserId() == null) {
            return;
        }

        for (int i = 0; i < listData.size(); i++) {

            if (listData.get(i).getUserProfile().getUserId().equals(profileModel.getUserId())) {
                getView().resetListData();
                return;
            }
        }
    }
}
