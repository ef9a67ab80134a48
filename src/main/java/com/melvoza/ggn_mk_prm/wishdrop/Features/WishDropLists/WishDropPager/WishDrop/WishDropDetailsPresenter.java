/*
 * Connects the wish details view to the web service and to the browser. Each action reads the wish
 * id and user id from the view when it runs, sends a GET request through an anonymous ApiManager
 * and reports the result through WishDropDetailsView callbacks. Sharing only hands control back to
 * the view, which owns the share dialog.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDrop;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebCallBack;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WishDrop;

import org.json.JSONObject;

public class WishDropDetailsPresenter extends BasePresenter<WishDropDetailsView> {

    /**
     * Fetches the full wish. On success the loading dialog is hidden and the parsed wish replaces
     * the view's model; on error the message is shown.
     */
    public void updateWishData() {
        new ApiManager() {

            @Override
            protected String getApiPath() {
                return getApiPathURL();
            }

            @Override
            protected void OnSuccess(Object output) {
                if (getView() != null) {
                    getView().hideLoading();
                    updateWishResponse(output);
                }
            }

            @Override
            protected void OnError(String error) {
                if (getView() != null) {
                    getView().hideLoading();
                    getView().displayError(error);
                }
            }
        }.executeGet();
    }

    private void updateWishResponse(Object output) {
        // The wish is read from the wish_detail object of the JSON response. A parse failure is
        // printed and leaves the view's model unchanged.
        try {
            getView().updateWishDropData(new
                    WishDropModel().parseJson(new JSONObject(output.toString())
                    .optJSONObject("wish_detail")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private String getApiPathURL() {
        // Sends the wish id and the requesting user's id as query parameters, both read from the
        // view when the request is built.
        return "https://web.giftlist.example/app/wishdrop.php?wishdrop=get_single_wish&wish_id=" + getView().getWishDropModel().getWishId() +
                "&user_id=" + getView().getLocalData().getUserid();
    }

    public void likeClicked() {
        // LIKE_DISLIKE sends the wish id and reports success as a like. On error the message is
        // shown, and a model currently marked liked is switched to its unliked state.
        WishDrop.LIKE_DISLIKE.withCallBack(getView().getActivityG(), getView().getWishDropModel().getWishId(), new WebCallBack<Object>() {
            @Override
            public void onSuccessG(Object data) {
                getView().likedSuccessfully(data.toString());
            }

            @Override
            public void onErrorG(String errorMessage) {
                if (getView() != null) {
                    getView().displayError(errorMessage);
                    if (getView().getWishDropModel().isLiked())
                        getView().unLikedSuccessfully();
                }
            }
        });
    }

    public void shoppingClicked() {
        // The link opens in a browser only when it is present and, after trimming, has an http or
        // https scheme. A null link, a link without a scheme, or any other scheme returns without
        // doing anything.
        String shoppingUrl = getView().getWishDropModel().getShopping_url();
        if (shoppingUrl == null)
            return;
        Uri uri = Uri.parse(shoppingUrl.trim());
        String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
            return;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);
        getView().getActivityG().startActivity(intent);
    }

    public void shareClicked() {
        getView().shareButtonClicked();
    }

    public void shareWish() {
        // Asks the server to add this wish to the current user's own list; on success the view
        // shows a confirmation through wishSharedSuccessfully.
        new ApiManager(getView().getActivityG()) {

            @Override
            protected String getApiPath() {
                return "https://web.giftlist.example/app/wishdrop.php?wishdrop=share_as_mywish&wish_id=" + getView().getWishDropModel().getWishId() +
                        "&user_id=" + getView().getLocalData().getUserid();
            }

            @Override
            protected void OnSuccess(Object output) {
                getView().wishSharedSuccessfully(output.toString());
            }

            @Override
            protected void OnError(String error) {
                if (getView() != null) {
                    getView().displayError(error);
                }
            }
        }.executeGet();
    }
}
