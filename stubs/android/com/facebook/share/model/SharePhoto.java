/*
 * Stand-in for the Facebook Android SDK's SharePhoto, which cannot be had here: one photo of a
 * photo post.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Only a bitmap and caption are kept; the SDK's photo may also be given by image URL.
 */
public final class SharePhoto {
    private final Bitmap bitmap;
    private final String caption;

    private SharePhoto(Builder builder) {
        bitmap = builder.bitmap;
        caption = builder.caption;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getCaption() {
        return caption;
    }

    public static final class Builder {
        private Bitmap bitmap;
        private String caption;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
