/*
 * Validates and submits the drop form for DropWishActivity. saveDrop checks the required fields,
 * then postDrop collects the text fields and the optional picture from the view and sends them
 * through AppController as one POST to the create or the edit path. A progress dialog stays up
 * from the send until either callback runs. Both callbacks check that the view is still attached
 * before reporting anything to it.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.Drop;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebApi.Keys;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebApi.Path;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Validates the drop form and posts it (add_drop, or edit_drop for an existing drop) as a
 * multipart request with the optional picture in the "image" field.
 */
public class DropWishPresenter extends BasePresenter<DropWishView> {

    /**
     * Held between the send and the response so cancelProgress can dismiss it; it is set back to
     * null once dismissed.
     */
    private ProgressDialog dialog;

    public void saveDrop() {
        // Only one error shows per attempt, the name first.
        if (getView().getDropName().isEmpty()) {
            getView().displayError("Please enter drop name.");
        } else if (getView().getDesc().isEmpty()) {
            getView().displayError("Please enter drop description.");
        } else {
            postDrop();
        }
    }

    private void postDrop() {
        // Null selects create mode throughout: the coordinates, the wish id and the path below all
        // follow from it.
        WishDropModel editDrop = getView().getEditDrop();
        SharedPrefHelper localData = getView().getLocalData();

        HashMap<String, String> params = new HashMap<>();
        // Every field is sent as a string, which is why the edit coordinates are converted with
        // String.valueOf below.
        params.put(Keys.USER_ID, localData.getUserid());
        params.put(Keys.WISH_NAME, getView().getDropName());
        params.put(Keys.DESCRIPTION, getView().getDesc());
        params.put(Keys.TAGS, getView().getTags());
        params.put(Keys.SHOWN_TO, getView().getShownTo());
        if (editDrop == null) {
            // A new drop is placed where the user was last located.
            params.put(Keys.LATITUDE, localData.getlat());
            params.put(Keys.LONGITUDE, localData.getlng());
            params.put(Keys.LOCATION, localData.getlocation());
        } else {
            // An edited drop stays where it was dropped.
            params.put(Keys.WISH_ID, editDrop.getWishId());
            // WISH_ID tells the server which drop to change; the coordinates come from the model's
            // LatLng, so a latitude of 28.5 is sent as "28.5".
            params.put(Keys.LATITUDE, String.valueOf(editDrop.getLatLng().latitude));
            params.put(Keys.LONGITUDE, String.valueOf(editDrop.getLatLng().longitude));
            params.put(Keys.LOCATION, editDrop.getLocation());
        }

        HashMap<String, File> files = new HashMap<>();
        // With no picture picked, files stays empty and the request carries only the text fields.
        if (getView().getImageFile() != null) {
            files.put(Keys.IMAGE, getView().getImageFile());
        }

        // The three-argument ProgressDialog.show makes a dialog the user cannot cancel, so it
        // blocks the form until a callback dismisses it.
        dialog = ProgressDialog.show(getView().getActivityG(), "WishDrop", "Saving drop, please wait..");
        // The view's context is cast to Activity, so the view must be an activity;
        // DropWishActivity returns itself.
        AppController.getInstance().performMultipartPostCall((Activity) getView().getActivityG(),
                editDrop == null ? Path.CREATE_DROP : Path.EDIT_DROP, params, files,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before the view check, so the dialog never outlives the
                        // request even if the screen has gone.
                        cancelProgress();
                        if (getView() == null)
                            return;
                        // Only a status equal to Keys.SUCCESS counts; a missing status reads as ""
                        // and takes the error branch, which shows the server's message, possibly
                        // empty.
                        if (response.optString(Keys.STATUS).equals(Keys.SUCCESS)) {
                            // The saved drop is rebuilt from the response's data object, so it
                            // carries what the server stored.
                            getView().dropSaved(new WishDropModel().parseJson(response.optJSONObject(Keys.DATA)));
                        } else {
                            getView().displayError(response.optString(Keys.MESSAGE));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every network or parse failure ends here and shows the same fixed
                        // message.
                        cancelProgress();
                        if (getView() != null)
                            getView().displayError("Json not in a proper format.");
                    }
                });
    }

    private void cancelProgress() {
        // Calling this again after a dismissal does nothing, since the field has been cleared.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
    }
}
