/*
 * Source-only annotation of two int tab constants: COMMENT is 0, LIKE is 1.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CommentLikeTab {
    int COMMENT = 0;
    int LIKE = 1;
}
