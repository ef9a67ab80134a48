/*
 * Holds the app's endpoint URLs and JSON field names as compile-time string constants. They are
 * grouped under two nested annotation types used only as namespaces. Every path is the shared base
 * URL followed by an action name. Paths ending in "=" or "&" expect the caller to append a value,
 * as WishDrop does for REPORT_ABUSE and LIKE_UNLIKE. Keys supplies both the request parameter
 * names and the response fields that ApiManager and UploadImage read.
 */
package com.melvoza.ggn_mk_prm.wishdrop.WebService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Because retention is SOURCE, the annotation is discarded after compilation. Its String fields
 * are implicitly public static final constants that get inlined where they are used, so nothing
 * ever annotates with this type.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface WebApi {
    /**
     * BASE_URL ends with a query parameter, so each action name becomes that parameter's value.
     * For example, LOGIN is BASE_URL followed by "login". Extra parameters are then added with
     * "&name=value".
     */
    @interface Path {
        String BASE_URL = "https://api.sample-host.example/app/wishdrop.php?wishdrop=", // base api url
                BASE_URL_IMAGE = "https://api.sample-host.example/app/"; // base image url

        // Register and login
        String SIGN_UP = BASE_URL + "signup",
                LOGIN = BASE_URL + "login",
                FORGET_PSWD = BASE_URL + "forgot_password",
                UPDATE_PROFILE = BASE_URL + "update_profile",
                UPDATE_PROFILE_IMAGE = BASE_URL + "update_profile_image",
                SOCIAL_LOGIN = BASE_URL + "social_login",
                LOG_OUT = BASE_URL + "logout&user_id=",
                DELETE_ACCOUNT = BASE_URL + "delete_account&user_id=";

        // Friends
        String ACCEPT_DECLINE_REQUEST = BASE_URL + "accept_reject_friend&user_id=",
                ADD_FIREND = BASE_URL + "add_friend&sender_id=",
                SEARCH_USER = BASE_URL + "search_user",
                GET_OTHER_PROFILE = BASE_URL + "get_other_profile",
                GET_ALL_FRIEND_LIST = BASE_URL + "get_friends_list",
                GET_ACCEPTED_FRIEND_LIST = BASE_URL + "get_accepted_friends_list",
                REPORT_ABUSE = BASE_URL + "reportabuse",
                BLOCK_UNBLOCK = BASE_URL + "block_unblock_user&user_id=", // toggles block / unblock
                GET_BLOCK_LIST = BASE_URL + "get_block_users&user_id=";

        // chat
        String GET_CHAT = BASE_URL + "get_chat_messages&user_id=",
                SEND_CHAT = BASE_URL + "send_chat_msg",
                GET_RECENT_CHAT = BASE_URL + "get_user_chat_list&user_id=",
                DELETE_ALL_CHAT_MESSAGES = BASE_URL + "delete_chat_messages&user_id=";


        // wish
        String GET_WISH = BASE_URL + "get_wishes",
                DELETE_WISH = BASE_URL + "delete_wish",
                NEARBY_WISHES = BASE_URL + "get_nearby_wishes",
                CREATE_WISH = BASE_URL + "add_wish",
                GET_SINGLE = BASE_URL + "get_single_wish&",
                GET_STICKERS = BASE_URL + "get_stickers",
                SHARE_WISH = BASE_URL + "share_as_mywish&";

        // Notifications
        String GET_NOTIFICATION_LIST = BASE_URL + "get_notifications";

        // comment
        String GET_COMMENT_LIST = BASE_URL + "comments_list",
                GET_COMMENT_REPLY_LIST = BASE_URL + "reply_comments_list";

        /**
         * Like and comment actions. The two delete paths end in an id parameter, so the comment or
         * reply id is appended directly.
         */
        String GET_LIKE_LIST = BASE_URL + "get_users_who_liked",
                LIKE_UNLIKE = BASE_URL + "like_unlike_wish",
                WRITE_COMMENT = BASE_URL + "write_comment",
                WRITE_REPLY_COMMENT = BASE_URL + "write_comment_reply",
                DELETE_COMMENT = BASE_URL + "delete_comment&comment_id=",
                DELETE_REPLY = BASE_URL + "delete_comment_reply&comment_reply_id=";

        /**
         * Feed listings take no id in the path, so any filtering values must be sent separately.
         */
        String GET_ALL_FEEDS_LIST = BASE_URL + "get_all_feeds",
                GET_MY_FEEDS_LIST = BASE_URL + "get_my_feeds";
        // Drops
        String CREATE_DROP = BASE_URL + "add_drop",
                GET_DROP = BASE_URL + "get_drop",
                EDIT_DROP = BASE_URL + "edit_drop",
                SEARCH_TAG = BASE_URL + "search_drops_by_tag",
                SEARCH_LOCATION = BASE_URL + "search_drops_by_location";

        /**
         * Posted by UpdateApplicationId with user_id and device_token as form parameters.
         */
        String UPDATE_APPLICATIONID = BASE_URL + "update_device_token";
    }

    /**
     * Field names for request parameters and response JSON, shared by both directions.
     */
    @interface Keys {
        String SignUpDate = "create_date",
                NAME = "name",
                BIO = "bio",
                AGE = "age",
                PASSWORD = "password",
                IMAGE = "image",
                COLOR = "color",
                EMAIL = "email";

        /**
         * STATUS and SUCCESS drive every success check in ApiManager and UploadImage. The
         * comparison uses equals, so a server reply of "success" in lower case would be treated as
         * an error. MESSAGE carries the error text passed to OnError.
         */
        String STATUS = "status",
                SUCCESS = "Success",
                MESSAGE = "message",
                DATA = "data",
                USER_DATA = "UserData",
                FRIEND_ID = "friend_id",
                DATE = "date",
                WISH_NAME = "wish_name",
                DESCRIPTION = "description",
                IS_FB = "is_fb",
                CONTACT_NO = "contact_no",
                LATITUDE = "latitude",
                LONGITUDE = "longitude",
                DOB = "dob",
                USER_DETAILS = "user_details",
                DEVICE_TYPE = "device_type",
                DEVICE_TOKEN = "device_token",
                SHOWN_TO = "shown_to",
                FACEBOOK_ID = "facebook_id",
                USER_ID = "user_id",
                START_DATE = "start_date",
                PROFILE_PIC = "profile_pic",
                COMMENT = "comment",
                WISH_COUNT = "wishcount",
                DROP_COUNT = "dropcount",
                TOTAL_COMMENTS = "total_comments",
                LOCATION = "location",
                WISH_ID = "wish_id",
                OTHER_USER_ID = "other_user_id",
                IS_FRIEND = "is_friend",
                PRICE = "price",
                IS_LIKE = "is_liked",
                IS_BLOCKED = "is_blocked",
                TOTAL_LIKES = "total_likes",
                TAG = "tag",
                TAGS = "tags"
                ;
    }
}
