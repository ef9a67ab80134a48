/*
 * Sends requests that block or unblock another user for the signed-in user. Each enum constant
 * builds a query URL from the stored user id, the target's id and an action value, and the two
 * constants differ only in that action value. Both hand the URL to execute. execute wraps it in an
 * anonymous ApiManager, posts it, and forwards the success output or error text to the caller's
 * WebCallBack.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser;

import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebCallBack;

import java.util.HashMap;

public enum BlockHelper {
    BLOCK {
        @Override
        public void withCallBack(Context context, String receiverId, final WebCallBack<Object> webCallBack) {
            execute(context, "https://api.service.example/app/wishdrop.php?wishdrop=" + "block_unblock_user&user_id=" + new SharedPrefHelper(context).getUserid()
                    + "&blocked_user_id=" + receiverId + "&action=1", webCallBack);
        }
    },
    UNBLOCK {
        @Override
        public void withCallBack(Context context, String receiverId, final WebCallBack<Object> webCallBack) {
            execute(context, "https://api.service.example/app/wishdrop.php?wishdrop=" + "block_unblock_user&user_id=" + new SharedPrefHelper(context).getUserid()
                    + "&blocked_user_id=" + receiverId + "&action=0", webCallBack);
        }
    };
    /**
     * The parameter is the id of the user being blocked or unblocked; each constant places it in
     * the blocked_user_id query value.
     */
    public abstract void withCallBack(Context context, String userID, final WebCallBack<Object> webCallBack);

    void execute(Context context, final String apiPath, final WebCallBack<Object> callBack) {
        new ApiManager(context) {
            @Override
            protected HashMap<String, String> getInputParams() {
                // No input parameters are supplied; every value the request needs is already in
                // the query string built by the constant.
                return null;
            }

            @Override
            protected String getApiPath() {
                return apiPath;
            }

            @Override
            protected void OnSuccess(Object output) {
                callBack.onSuccessG(output);
            }

            @Override
            protected void OnError(String error) {
                callBack.onErrorG(error);
            }
        }.executePost();
    }

}
