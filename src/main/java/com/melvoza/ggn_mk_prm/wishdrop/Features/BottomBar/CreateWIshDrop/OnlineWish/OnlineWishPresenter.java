/*
 * Drives the online-wish flow for an OnlineWishView. It reads the shared subject and text from the
 * intent, asks the view to pick an image for that page, keeps the picked ImageSearchModel,
 * validates the typed fields and posts the wish through an ApiManager subclass. Its state lives in
 * three fields filled in order: title and webUrl come from the intent, then imageSearchModel comes
 * from the picker result, which createWish needs.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.OnlineWish;

import android.app.Activity;
import android.content.Intent;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import java.util.HashMap;

public class OnlineWishPresenter extends BasePresenter<OnlineWishView> {
    private String title;
    private String webUrl;
    private ImageSearchModel imageSearchModel;

    public void getDataFromIntent(Intent intent) {

        title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        webUrl = intent.getStringExtra(Intent.EXTRA_TEXT);

        getView().setWishName(title);
        getView().getImagesFromWebUrl(webUrl);

    }

    public void onImageSelectedResult(int requestCode, int resultCode, Intent data) {
        // 505 is the request code WebImageSearchActivity.startForResult uses. Any other code, or a
        // non-OK result, counts as cancelled and closes the form.
        if (resultCode == Activity.RESULT_OK && requestCode == 505) {
            imageSearchModel = (ImageSearchModel) data.getSerializableExtra("data");
            getView().showImage(imageSearchModel.getImageUrl());

        } else {
            getView().imageSelectCancelled();
        }
    }

    public void saveWish() {
        // The name is checked before the description, so with both empty only the name error is
        // shown.
        if (getView().getWishName().isEmpty()) {
            getView().displayError("Please enter wish name.");
        } else if (getView().getDesc().isEmpty()) {
            getView().displayError("Please enter wish description.");
        } else {
            createWish();
        }
    }

    private void createWish() {
        new ApiManager(getView().getActivityG()) {

            @Override
            protected HashMap<String, String> getInputParams() {
                // Values are read from the view when ApiManager asks for them, not when createWish
                // runs. imageSearchModel must already hold the picked image here, price is always
                // "0" and type is always "Web".
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id" ,getView().getLocalData().getUserid());
                params.put("title",getView().getWishName());
                params.put("description",getView().getDesc());
                params.put("imageurl",imageSearchModel.getImageUrl());
                params.put("shoppingurl",webUrl);
                params.put("price","0");
                params.put("type","Web");
                return params;
            }

            @Override
            protected String getApiPath() {
                return "https://web.giftlist.example/app/wishdrop.php?wishdrop=add_wish";
            }

            @Override
            protected void OnSuccess(Object output) {
                // The output's string form is passed on, but the view's success handler shows its
                // own fixed message.
                getView().wishAddedSuccessfully(output.toString());
            }

            @Override
            protected void OnError(String error) {
                getView().displayError(error);
            }
        }.executePost();
    }
}
