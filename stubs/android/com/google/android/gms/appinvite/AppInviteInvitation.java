/*
 * Stand-in for Google Play services' App Invites (AppInviteInvitation), which cannot be had here.
 * IntentBuilder builds the Intent that opens the invitation screen: action
 * "com.google.android.gms.appinvite.ACTION_APP_INVITE", with the extras "title", "emailSubject",
 * "emailHtmlContent", "message" (Strings) and "deepLink" (a Uri) for whatever was set.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {

    private AppInviteInvitation() {
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");

        /** title: the heading of the invitation screen. */
        public IntentBuilder(CharSequence title) {
            intent.putExtra("title", title.toString());
        }

        public IntentBuilder setEmailSubject(String subject) {
            intent.putExtra("emailSubject", subject);
            return this;
        }

        public IntentBuilder setEmailHtmlContent(String htmlContent) {
            intent.putExtra("emailHtmlContent", htmlContent);
            return this;
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("message", message.toString());
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra("deepLink", deepLink);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
