/*
 * Stand-in for the Facebook Android SDK's AccessToken, which cannot be had here: a signed-in
 * session. There is no current token until a caller sets one with setCurrentAccessToken (as with
 * the real SDK's static setter); LoginManager.logOut clears it.
 */
package com.facebook;

/**
 * The SDK's AccessToken also holds application id, permissions and expiry; this one keeps only
 * token and user id.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
