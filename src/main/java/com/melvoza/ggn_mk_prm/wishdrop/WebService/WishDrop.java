/*
 * Runs three fire-and-forget POST actions, each built as a full query URL. LIKE_DISLIKE uses the
 * three-argument withCallBack, while REPORT_USER and REPORT_WISH use the four-argument one. Each
 * route ends in execute(), which wraps the URL in an anonymous ApiManager, shows its progress
 * dialog, posts with no body parameters and forwards the result to the WebCallBack. The current
 * user id is read from SharedPrefHelper each time a URL is built.
 */
package com.melvoza.ggn_mk_prm.wishdrop.WebService;

import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public enum WishDrop {
    /**
     * The second argument arrives as a wish id, and this override turns it into the like/unlike
     * URL before calling the shared execute. That URL is LIKE_UNLIKE plus "&wish_id=" followed by
     * the id, then "&user_id=" followed by the stored user id.
     */
    LIKE_DISLIKE {
        @Override
        void execute(Context context, String apiPath, WebCallBack<Object> callBack) {
            // apiPath carries the wish id here; turn it into the like/unlike url
            super.execute(context, getApiPathLike(context, apiPath), callBack);
        }
    },
    REPORT_USER {
        @Override
        public void withCallBack(Context context, String userId, String reportMessage, WebCallBack<Object> callBack) {
            execute(context, getApiPathReportUser(context, userId, reportMessage), callBack);
        }
    },
    REPORT_WISH {
        @Override
        public void withCallBack(Context context, String wishId, String reportMessage, WebCallBack<Object> callBack) {
            execute(context, getApiPathReportWish(context, wishId, reportMessage), callBack);
        }
    };

    /**
     * This passes the second argument through unchanged as the API path, so only constants that
     * override execute, like LIKE_DISLIKE, give it meaning.
     */
    public void withCallBack(Context context, String wishId, WebCallBack<Object> callBack) {
        execute(context, wishId, callBack);
    }

    public void withCallBack(Context context, String wishId, String reportMessage, WebCallBack<Object> callBack) {

    }

    /**
     * Only the free-text message is URL-encoded, and the ids are concatenated as they are. A
     * message of "bad user" therefore becomes "bad+user".
     */
    private static String getApiPathReportUser(Context context, String friendId, String message) {
        return WebApi.Path.REPORT_ABUSE + "&type=user"
                + "&user_id=" + new SharedPrefHelper(context).getUserid()
                + "&report_to=" + friendId
                + "&message=" + encode(message);
    }

    private static String getApiPathReportWish(Context context, String wishId, String message) {
        return WebApi.Path.REPORT_ABUSE + "&type=wish"
                + "&user_id=" + new SharedPrefHelper(context).getUserid()
                + "&wish_id=" + wishId
                + "&message=" + encode(message);
    }


    private static String getApiPathLike(Context context, String wishId) {
        return WebApi.Path.LIKE_UNLIKE + "&wish_id=" + wishId + "&user_id=" + new SharedPrefHelper(context).getUserid();
    }

    // free text must be url-encoded before it goes into the query string
    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Passing the context to ApiManager's constructor shows its progress dialog, which executePost
     * cancels after either listener runs. All data travels in the URL because getInputParams
     * returns null.
     */
    void execute(Context context, final String apiPath, final WebCallBack<Object> callBack) {
        new ApiManager(context) {
            @Override
            protected String getApiPath() {
                return apiPath;
            }

            @Override
            protected void OnSuccess(Object output) {
                callBack.onSuccessG(output);
            }

            @Override
            protected HashMap<String, String> getInputParams() {
                return null;
            }

            @Override
            protected void OnError(String output) {
                callBack.onErrorG(output);
            }
        }.executePost();
    }
}
