/*
 * Drives the pager screen. On each page change it updates the titles, the wishId and the current
 * item from AppController's shared list. When one of the last items is reached it fetches the next
 * page, through WishDropList for wish drops or a feed GET for feeds. isLoadingData allows one
 * request at a time. It is set before each request, cleared by a non-empty page, and left set by
 * an empty page so paging stops. wishId tracks the item shown, and it is what report and delete
 * send.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager;

import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.Delete;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropList;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DialogHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebCallBack;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WishDrop;

import java.util.List;

import org.json.JSONObject;

public class WishDropPagerPresenter extends BasePresenter<WishDropPagerView> {

    private boolean isLoadingData;
    String wishId;

    public String getWishId() {
        return wishId;
    }

    public void setWishId(String wishId) {
        this.wishId = wishId;
    }

    @Override
    public void detachView() {
        // The shared list is cleared when the screen detaches, so it does not outlive this pager.
        AppController.getInstance().clearWishDropList();
        super.detachView();
    }

    /**
     * Worked example: with page 1 and 10 items, 11 > 10 holds, and position 9 > 8 loads page 2.
     * With page 2 and still 10 items, 11 > 20 fails, so a short page ends paging.
     */
    public void onPageSelected(int position) {
        // load the next page (10 items per page) when one of the last items is reached


        if (!isLoadingData && AppController.getInstance().getWishDropList().size() + 1 > getView().getPageNumber() * 10 &&
                position > (AppController.getInstance().getWishDropList().size() - 2)) {
            getView().incrementPageNumber();
            isLoadingData = true;
            // The friend id comes from the first item's user id, and the drop flag from the first
            // item's empty price. All items are taken to share that user and kind.
            new WishDropList(getView().getLocalData().getUserid(),
                    AppController.getInstance().getWishDropList().get(0).getUserId()) {

                @Override
                protected String getPageNumber() {
                    return getView().getPageNumber() + "";
                }

                @Override
                protected void responseList(List<WishDropModel> outputList) {

                    if (getView() == null)
                        return;

                    // A non-empty page reopens paging. An empty one keeps the flag set so no
                    // further request is made.
                    isLoadingData = false;
                    if (!outputList.isEmpty())
                        getView().updateAdapter(outputList);
                    else
                        isLoadingData=true;



                }

                @Override
                protected void onError(String error) {
                    // An error keeps the flag set, so this screen makes no more wish-drop
                    // requests.
                    isLoadingData = true;

                }
            }.getData(AppController.getInstance().getWishDropList().get(0).getPrice().isEmpty());

        }
        // This runs on every page change, whether or not a request was made.
        getView().updateTitles(AppController.getInstance().getWishDropList().get(position).getWishName(),
                AppController.getInstance().getWishDropList().get(position).getStartDate());

        setWishId(AppController.getInstance().getWishDropList().get(position).getWishId());
        getView().setCurrentWishDrop(AppController.getInstance().getWishDropList().get(position));
    }


    /**
     * The dialog collects a reason, which is sent with the current wishId. The label fills both
     * the dialog title and the toast.
     */
    public void reportWish(final String wishOrDrop) {

        DialogHelper.getInstance().reportAbuse(getView().getActivityG(), "Report this " +wishOrDrop, new CallBackG<String>() {
            @Override
            public void CallBackG(String data) {
                WishDrop.REPORT_WISH.withCallBack(getView().getActivityG(), getWishId(), data, new WebCallBack<Object>() {
                    @Override
                    public void onSuccessG(Object data) {

                        UtillsG.showToast(wishOrDrop+" Reported successfully"
                                ,getView().getActivityG(),true);
                    }

                    @Override
                    public void onErrorG(String errorMessage) {

                        getView().displayError(errorMessage);
                    }
                });
            }
        });

    }



    public void deleteWish() {
        // Deletes by the current wishId, and success is handed to wishDeleted.
        Delete.WISH_DROP.withCallBack(getView().getActivityG(), getWishId(), new WebCallBack<Object>() {
            @Override
            public void onSuccessG(Object data) {
                getView().wishDeleted();
            }

            @Override
            public void onErrorG(String errorMessage) {

                getView().displayError(errorMessage);
            }
        });

    }

    public void onPageSelectedFeed(int position) {
        // Without a "url" extra the view returns the text "null", so only an empty url extra stops
        // here.
        if (getView().getFeedsAPIpath().isEmpty())
            return;

        if (!isLoadingData && AppController.getInstance().getWishDropList().size() + 1 > getView().getPageNumber() * 10 &&
                position > (AppController.getInstance().getWishDropList().size() - 2)) {

            getView().incrementPageNumber();
            isLoadingData = true;


            new ApiManager() {
                @Override
                protected String getApiPath() {
                    // Built when the request runs, so it carries the page number already
                    // incremented above.
                    return getView().getFeedsAPIpath()+"&user_id=" + getView().getLocalData().getUserid() + "&page=" + getView().getPageNumber();

                }

                @Override
                protected void OnSuccess(Object data) {
                    try {
                        if (getView() == null)
                            return;
                        isLoadingData = false;
                        JSONObject jsonObject = new JSONObject(data.toString());

                        // The response is read as a JSON object whose "drops" array holds the
                        // items.
                        List<WishDropModel> wishesList = WishDropModel.getWishDropModelList(jsonObject.getJSONArray("drops"));

                        if (!wishesList.isEmpty())
                        getView().updateAdapter(wishesList);
                        else
                            isLoadingData=true;


                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure, like a network error below, clears the flag, so the
                        // next page change tries again.
                        isLoadingData = false;
                    }
                }

                @Override
                protected void OnError(String error) {
                    isLoadingData = false;
                }
            }.executeGet();

        }

        getView().updateTitles(AppController.getInstance().getWishDropList().get(position).getWishName(),
                AppController.getInstance().getWishDropList().get(position).getStartDate());
        setWishId(AppController.getInstance().getWishDropList().get(position).getWishId());

        getView().setCurrentWishDrop(AppController.getInstance().getWishDropList().get(position));

    }


}
