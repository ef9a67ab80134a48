/*
 * Stand-in for the Facebook Android SDK's LoginResult, which cannot be had here: a successful
 * sign-in.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    /**
     * Only the token is kept; the SDK's result also lists the permissions just granted and denied.
     */
    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
