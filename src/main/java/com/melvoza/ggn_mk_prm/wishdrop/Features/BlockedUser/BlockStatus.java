/*
 * String status codes for a user's block state, kept only in source.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BlockStatus {
    String NOT_BLOCKED = "0";
    String BLOCKED_BY_ME = "1";
    String BLOCKED_BY_OTHER = "2";
}
