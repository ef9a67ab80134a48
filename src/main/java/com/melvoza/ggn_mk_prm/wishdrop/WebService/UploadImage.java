/*
 * Uploads a profile image as a multipart POST and reports the resulting picture URL or an error
 * text through a CallBackG. Callers chain the Builder setters and finish with build(). build()
 * shows a progress dialog, sends user_id as a form field and the image file as "profile_image",
 * then either stores the returned profile_pic in SharedPrefHelper or clears the local photo. The
 * dialog is cancelled on every response or error.
 */
package com.melvoza.ggn_mk_prm.wishdrop.WebService;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebApi.Keys;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class UploadImage {

    public static class Builder {
        private Context context;
        private ProgressDialog dialog;

        /**
         * These defaults are used by showProgressG unless setProgressTitle or setProgressMessage
         * replaced them before build().
         */
        private String title = "WishDrop";
        private String message = "Setting up profile please wait..";
        private String userId, imagePath;
        private CallBackG callBack;

        /**
         * @param context for source context
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * @param Title for Process dialog content
         */
        public Builder setProgressTitle(String Title) {
            this.title = Title;
            return this;
        }

        /**
         * @param Message for Process dialog  message content
         */
        public Builder setProgressMessage(String Message) {
            this.message = Message;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setImagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        public Builder setCallBack(CallBackG callBack) {
            this.callBack = callBack;
            return this;
        }

        /**
         * @return for cancel all another API calls
         */
        public Builder cancelOtherAPIcalls() {
            AppController.getInstance().cancelPendingRequests("");
            return this;
        }

        /**
         * To Execute an API call
         */
        public void build() {
            // The dialog only appears when a context was set, but the next call still casts
            // context to Activity, so the context must be an Activity.
            if (context != null)
                showProgressG(context);
            AppController.getInstance().performMultipartPostCall((Activity) context, WebApi.Path.UPDATE_PROFILE_IMAGE, getInputParams(),
                    getInputParamsFile(), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Success requires the status field to equal "Success" exactly. The
                            // data.profile_pic value is then both saved as the photo URL and
                            // handed to the callback.
                            if (response.optString(Keys.STATUS).equals(Keys.SUCCESS)) {
                                if (context != null) {
                                    new SharedPrefHelper(context).setPhotoUrl(response.optJSONObject(Keys.DATA).optString(Keys.PROFILE_PIC));
                                }
                                callBack.CallBackG("" + response.optJSONObject(Keys.DATA).optString(Keys.PROFILE_PIC));
                            } else {
                                // A non-success status is routed through OnError with the server's
                                // message text.
                                OnError(response.optString(Keys.MESSAGE));
                            }
                            cancelProgress();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            OnError(error.toString());
                            cancelProgress();
                        }
                    });
        }

        private HashMap<String, File> getInputParamsFile() {
            HashMap<String, File> fileParams = new HashMap<String, File>();
            // setImagePath must be called before build(), since new File(null) throws
            // NullPointerException.
            fileParams.put("profile_image", new File(imagePath));
            return fileParams;
        }

        /**
         * The callback receives either the new picture URL or this error text, so it cannot tell
         * the two apart by type. The locally saved photo is reset to an empty string on every
         * failure.
         */
        private void OnError(String message) {
            new SharedPrefHelper(context).setPhotoLocal("");
            callBack.CallBackG(message);
            if (context != null)
                UtillsG.showToast(message, context, true);
        }

        /**
         * @return the params sent with the upload
         */
        private HashMap<String, String> getInputParams() {
            HashMap<String, String> params = new HashMap<>();
            params.put(Keys.USER_ID, userId);
            return params;
        }

        protected void showProgressG(Context oContext) {
            dialog = ProgressDialog.show(oContext, title, message);
            dialog.show();
        }

        /**
         * The null and isShowing checks make a second call harmless, and nulling the field means a
         * later showProgressG creates a fresh dialog.
         */
        protected void cancelProgress() {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
        }
    }
}
