/*
 * Stand-in for the Facebook Android SDK's LoginManager, which cannot be had here. It is a sign-in
 * service stand-in with no network and no sign-in screen: logInWithReadPermissions answers the
 * registered callback at once, with onSuccess(LoginResult of the current access token) when a
 * current AccessToken and Profile are both set (only a caller's own AccessToken/Profile
 * setCurrent... calls set them), else with onCancel (the user backed out).
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    /** callback answers the next sign-ins; it replaces any earlier one. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // callbackManager is ignored here, whereas the SDK registers the callback with it and
        // answers through onActivityResult.
        this.callback = callback;
    }

    /** permissions are not checked: the session, when set, grants whatever is asked. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Without a registered callback nothing happens here, whereas the SDK would still open its
        // sign-in screen.
        if (callback == null)
            return;
        if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null)
            callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        else
            callback.onCancel();
    }

    /** Ends the session: no current access token or profile afterwards. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
