/*
 * Maps each deletable kind (comment, reply, wish, a chat with one friend, account) to a GET
 * request on the service and forwards the outcome to a WebCallBack. Each constant builds its URL
 * from receiverId; WISH_DROP and ALL_CHAT also add the user id saved in SharedPrefHelper. The
 * constant then hands the URL to execute. Callers choose the constant and pass the id that kind
 * expects.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments;

import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebCallBack;

public enum  Delete {
    COMMENT {
        @Override
        public void withCallBack(Context context, String receiverId, WebCallBack<Object> callBack) {
            // receiverId is the comment's own id.
            execute(context, "https://web.giftbox.example/app/service.php?wishdrop=delete_comment&comment_id=" + receiverId, callBack);
        }
    },
    REPLY {
        @Override
        public void withCallBack(Context context, String receiverId, WebCallBack<Object> callBack) {
            // receiverId is the reply's id, which ReplyCommentsAdapter takes from the reply's
            // comment_id.
            execute(context, "https://web.giftbox.example/app/service.php?wishdrop=delete_comment_reply&comment_reply_id=" + receiverId, callBack);
        }
    },
    WISH_DROP {
        @Override
        public void withCallBack(Context context, String receiverId, WebCallBack<Object> callBack) {
            // receiverId is the wish id; the user id is read from saved preferences on each call.
            execute(context, getApiPathDelete(context, receiverId), callBack);
        }
    },
    ALL_CHAT {
        @Override
        public void withCallBack(Context context, String receiverId, WebCallBack<Object> callBack) {
            // Deletes the messages between the saved user and the friend given as receiverId.
            execute(context,"https://web.giftbox.example/app/service.php?wishdrop=delete_chat_messages&user_id="  +
                    new SharedPrefHelper(context).getUserid() + "&friend_id=" + receiverId, callBack);
        }
    },
    ACCOUNT {
        @Override
        public void withCallBack(Context context, String receiverId, WebCallBack<Object> callBack) {
            // Here receiverId is itself the user id.
            execute(context,"https://web.giftbox.example/app/service.php?wishdrop=delete_account&user_id="+ receiverId, callBack);
        }
    },
    ;

    /**
     * Each constant implements this; the callback gets onSuccessG or onErrorG from execute.
     */
    public abstract void withCallBack(Context context, String receiverId, WebCallBack<Object> callBack);

    private static String getApiPathDelete(Context context, String wishId) {
        return "https://web.giftbox.example/app/service.php?wishdrop=delete_wish" + "&wish_id=" + wishId + "&user_id=" +
                new SharedPrefHelper(context).getUserid();
    }

    /**
     * Wraps ApiManager with the given context, passing success output and error text unchanged to
     * the callback.
     */
    void execute(Context context, String apiPath, WebCallBack<Object> callBack) {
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
            protected void OnError(String error) {
                callBack.onErrorG(error);
            }
        }.executeGet();
    }

}
