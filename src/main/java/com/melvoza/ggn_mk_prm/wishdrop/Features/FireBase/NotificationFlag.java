/*
 * String values of the "flag" field in push payloads; FCMHelper switches on them, and the service
 * parses them as notification ids. Any other value takes FCMHelper's default branch.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NotificationFlag {
    String MESSAGE_RECEIVED = "1";
    String FRIEND_REQUEST = "2";
    String WISH_LIKED = "3";
    String COMMENT = "4";
    String BLOCK_UNBLOCK = "5";
    String WISH_SHARED = "6";
    String NEW_DROP_ADDED = "9";
    String WISH_DELETED = "22";
    String USER_DELETED_BY_ADMIN = "25";
}
