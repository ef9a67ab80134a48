/*
 * Stand-in for the Facebook Android SDK (FacebookSdk), which cannot be had here. It talks to no
 * server: the settings are only kept.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static String applicationId;
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
