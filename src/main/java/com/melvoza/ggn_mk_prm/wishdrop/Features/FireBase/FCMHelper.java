/*
 * Turns an incoming push message into effects inside the app. processBackground copies the
 * intent's extras into a string map. processNotification then switches on its "flag" value to
 * update badges through BadgeHelper, post model objects on the default EventBus for subscribed
 * screens, and pass a text plus a target activity intent to showNotification, which subclasses
 * supply. The constructor's context is used for every preference, badge and intent call. The whole
 * switch sits in one try, so an exception, such as a missing msg in a branch that reads it, stops
 * that branch at that point and is only printed.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser.BlockStatus;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Chatting.MsgDataModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.CommentModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Like.LikeBus;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationDrawerBus;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Notification.NotificationsActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Splash.SplashActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DateHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public abstract class FCMHelper {

    /**
     * Holds the flag of the message being processed so showNotification implementations can read
     * it through getNotificationFlag; each processNotification call overwrites it.
     */
    String notificationFlag;
    private Context context;

    public String getNotificationFlag() {
        return notificationFlag;
    }

    public void setNotificationFlag(String notificationFlag) {
        this.notificationFlag = notificationFlag;
    }

    public FCMHelper(Context context) {
        this.context = context;
    }


    public void processBackground(Intent remoteMessage) {

        // These fields are copied for every flag; the HashMap accepts the null values that absent
        // extras give.
        Map<String, String> map = new HashMap<>();
        map.put("flag", remoteMessage.getStringExtra("flag"));
        map.put("msg", remoteMessage.getStringExtra("msg"));
        map.put("user_id", remoteMessage.getStringExtra("user_id"));
        map.put("wish_id", remoteMessage.getStringExtra("wish_id"));
        // Chat-only fields are copied only for a received message. An intent without extras or without a flag
        // gives null values here, and processNotification's try takes the null flag.
        if (NotificationFlag.MESSAGE_RECEIVED.equals(remoteMessage.getStringExtra("flag"))) {
            map.put("chat_id", remoteMessage.getStringExtra("chat_id"));
            map.put("sender_id", remoteMessage.getStringExtra("sender_id"));
            map.put("message", remoteMessage.getStringExtra("message"));
            map.put("sticker", remoteMessage.getStringExtra("sticker"));
        }


        processNotification(map);
    }


    public void processNotification(Map<String, String> payload) {
        try {
            // Set before the switch so a subclass's showNotification, called inside a branch, sees
            // this message's flag.
            setNotificationFlag(payload.get("flag"));


            // Flag values with no case here, such as "7", take the default branch.
            switch (getNotificationFlag()) {
                case NotificationFlag.MESSAGE_RECEIVED:
                    // The receiver id is the logged-in user from preferences and the date is the
                    // local time at receipt; neither comes from the payload.
                    BadgeHelper.CHAT_BADGE.addBadgeCount(context);
                    MsgDataModel msgDataModel = new MsgDataModel();
                    msgDataModel.setChat_id(payload.get("chat_id"));
                    msgDataModel.setSender_id(payload.get("sender_id"));
                    msgDataModel.setReceiver_id(new SharedPrefHelper(context).getUserid());
                    msgDataModel.setMessage(payload.get("message"));
                    msgDataModel.setDate(DateHelper.getInstance().getCurrentDateForChat());
                    msgDataModel.setSticker(payload.get("sticker"));
                    EventBus.getDefault().post(msgDataModel);
                    showNotification("You have new unread message.", NavigationActivity.getInstance(context));
                    break;
                case NotificationFlag.FRIEND_REQUEST:
                    // The text decides the badge: "sent" or "accept" in msg adds to the friends
                    // badge, and any other text removes it, so "declined your request" clears a
                    // non-zero friends count.
                    if (getMsg(payload).contains("sent") || getMsg(payload).contains("accept")) {
                        BadgeHelper.FRIEND_LIST_BADGE.addBadgeCount(context);
                    } else {
                        BadgeHelper.FRIEND_LIST_BADGE.removeBadgeCount(context);
                    }
                    showNotification(getMsg(payload), NotificationsActivity.getInstance(context));
                    updateUser(payload);
                    break;
                case NotificationFlag.WISH_LIKED:
                    BadgeHelper.WISH_LIST_BADGE.addBadgeCount(context);
                    showNotification(getMsg(payload), NotificationsActivity.getInstance(context));
                    String likeWishId = updateWish(payload);
                    EventBus.getDefault().post(new LikeBus(likeWishId, payload.get("user_id")));
                    break;
                case NotificationFlag.COMMENT:
                    BadgeHelper.WISH_LIST_BADGE.addBadgeCount(context);
                    showNotification(getMsg(payload), NotificationsActivity.getInstance(context));
                    String commentWishId = updateWish(payload);
                    CommentModel event = new CommentModel();
                    event.setWish_id(commentWishId);
                    EventBus.getDefault().post(event);
                    break;

                case NotificationFlag.BLOCK_UNBLOCK:
                    showNotification(getMsg(payload), NotificationsActivity.getInstance(context));
                    updateUser(payload);
                    // The MsgDataModel posted here has no fields set, unlike the one in the
                    // message branch.
                    EventBus.getDefault().post(new MsgDataModel());
                    break;

                case NotificationFlag.NEW_DROP_ADDED:
                    BadgeHelper.NOTIFICATION_BADGE.addBadgeCount(context);
                    showNotification(getMsg(payload), NotificationsActivity.getInstance(context));
                    EventBus.getDefault().post(new WishDropModel());
                    break;

                case NotificationFlag.WISH_DELETED:
                    showNotification(getMsg(payload), NotificationsActivity.getInstance(context));
                    EventBus.getDefault().post(new WishDropModel());
                    break;

                case NotificationFlag.WISH_SHARED:
                    BadgeHelper.NOTIFICATION_BADGE.addBadgeCount(context);
                    showNotification(getMsg(payload), NotificationsActivity.getInstance(context));
                    break;

                case NotificationFlag.USER_DELETED_BY_ADMIN:
                    // The notification is raised first; the queued logout and relaunch run
                    // afterwards, whenever the main looper reaches them.
                    showNotification(getMsg(payload), NotificationsActivity.getInstance(context));
                    // Log out and restart from the splash screen on the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            new SharedPrefHelper(context).logOut();
                            SplashActivity.startAsLauncher(context);
                        }
                    });
                    break;


                default:
                    BadgeHelper.NOTIFICATION_BADGE.addBadgeCount(context);
                    showNotification(getMsg(payload), NotificationsActivity.getInstance(context));
                    // This branch posts the drawer event itself on top of the one
                    // NOTIFICATION_BADGE's processing posts, so the drawer receives two.
                    EventBus.getDefault().post(new NavigationDrawerBus(false));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a WishDropModel with only the wish id set and returns that id, so the like and comment
     * branches reuse it for their own events.
     */
    private String updateWish(Map<String, String> payload) {
        WishDropModel wishDropModel = new WishDropModel();
        wishDropModel.setWishId(payload.get("wish_id"));
        EventBus.getDefault().post(wishDropModel);
        return payload.get("wish_id");
    }

    private void updateUser(Map<String, String> payload) {
        ProfileModel profileModel = new ProfileModel();
        profileModel.setUserId(payload.get("user_id"));
        // "unblocked" is tested first because it also contains "blocked": "You were unblocked"
        // gives NOT_BLOCKED, "You were blocked" gives BLOCKED_BY_OTHER, and a text with neither
        // posts the model with no block status set.
        if (getMsg(payload).contains("unblocked")) {
            profileModel.setIs_blocked(BlockStatus.NOT_BLOCKED);
        } else if (getMsg(payload).contains("blocked")) {
            profileModel.setIs_blocked(BlockStatus.BLOCKED_BY_OTHER);
        }

        EventBus.getDefault().post(profileModel);

    }

    /**
     * Receives the text and the activity intent chosen by the branch; the helper itself never
     * displays anything.
     */
    protected abstract void showNotification(String notify, Intent intent);

    /**
     * Returns null when the payload has no msg; callers that call contains on it then throw into
     * the catch.
     */
    private String getMsg(Map<String, String> payload) {
        return payload.get("msg");
    }
}
