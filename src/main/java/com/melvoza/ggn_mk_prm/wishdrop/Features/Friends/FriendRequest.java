/*
 * Sends the four friend actions on another user as POSTs through ApiManager. Each constant builds
 * its url from the stored user id and the other user's id, then passes it to execute. execute
 * wraps the url in an anonymous ApiManager whose results go straight to the caller's WebCallBack.
 * A user must already be stored, since every path reads that user's id from SharedPrefHelper.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Friends;

import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebApi;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebCallBack;

import java.util.HashMap;

/**
 * Friend actions on another user. Every argument travels in the url; the call is a POST with no
 * body. ACCEPT, DECLINE and UN_FRIEND share accept_reject_friend with action 1, 0 and 2; DECLINE
 * also cancels a request I sent.
 */
public enum FriendRequest {
    SEND {
        @Override
        public void withCallBack(Context context, String userId, WebCallBack<Object> callBack) {
            // The stored user is the sender and userId the receiver. The sender id is appended
            // straight after ADD_FIREND, so that path must end ready for a value; only receiver_id
            // is added with its own name.
            execute(context, WebApi.Path.ADD_FIREND + new SharedPrefHelper(context).getUserid()
                    + "&receiver_id=" + userId, callBack);
        }
    },
    ACCEPT {
        @Override
        public void withCallBack(Context context, String userId, WebCallBack<Object> callBack) {
            execute(context, getApiPathAcceptDecline(context, userId, "1"), callBack);
        }
    },
    DECLINE {
        @Override
        public void withCallBack(Context context, String userId, WebCallBack<Object> callBack) {
            execute(context, getApiPathAcceptDecline(context, userId, "0"), callBack);
        }
    },
    UN_FRIEND {
        @Override
        public void withCallBack(Context context, String userId, WebCallBack<Object> callBack) {
            execute(context, getApiPathAcceptDecline(context, userId, "2"), callBack);
        }
    };

    public abstract void withCallBack(Context context, String userId, WebCallBack<Object> callBack);

    /**
     * Example: stored id 5, friendId 9 and action "2" give ACCEPT_DECLINE_REQUEST +
     * "5&friend_id=9&action=2".
     */
    private static String getApiPathAcceptDecline(Context context, String friendId, String action) {
        return WebApi.Path.ACCEPT_DECLINE_REQUEST + new SharedPrefHelper(context).getUserid()
                + "&friend_id=" + friendId + "&action=" + action;
    }

    void execute(Context context, final String apiPath, final WebCallBack<Object> callBack) {
        new ApiManager(context) {
            @Override
            protected HashMap<String, String> getInputParams() {
                // No params map is supplied; every value is already in apiPath.
                return null;
            }

            @Override
            protected String getApiPath() {
                return apiPath;
            }

            @Override
            protected void OnSuccess(Object output) {
                // Output is passed on unparsed; callers decide what it means.
                callBack.onSuccessG(output);
            }

            @Override
            protected void OnError(String error) {
                callBack.onErrorG(error);
            }
        }.executePost();
    }
}
