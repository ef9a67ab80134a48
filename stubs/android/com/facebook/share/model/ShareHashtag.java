/*
 * Stand-in for the Facebook Android SDK's ShareHashtag, which cannot be had here: the hashtag
 * text of a post.
 */
package com.facebook.share.model;

public final class ShareHashtag {
    private final String hashtag;

    private ShareHashtag(Builder builder) {
        hashtag = builder.hashtag;
    }

    public String getHashtag() {
        return hashtag;
    }

    public static final class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(this);
        }
    }
}
