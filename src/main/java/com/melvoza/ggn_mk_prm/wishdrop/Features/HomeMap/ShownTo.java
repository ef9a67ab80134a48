/*
 * Audience codes used by wish records and the home map filter; the annotation is kept in source
 * only.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.HomeMap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShownTo {
    String ALL = "";
    String PRIVATE = "1";
    String PUBLIC = "2";
    String FRIENDS = "3";
}
