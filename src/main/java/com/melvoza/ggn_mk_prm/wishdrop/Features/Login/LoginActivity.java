/*
 * Signs the user in either with the email and password fields, through LoginPresenter, or with
 * Facebook login. The presenter reads the fields back through getEmail and getPassword. On success
 * it calls loggedInSuccessfully, which stores the returned user and opens NavigationActivity. The
 * Facebook path registers a callback in initViews and relays activity results to it in
 * onActivityResult; on success it turns the current profile into FacebookData for the presenter.
 * onCreateActivityG sets the application id and initialises the SDK before initViews uses
 * CallbackManager and LoginManager.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginView, View.OnClickListener {

    private EditText edEmail, edPassword;
    private CallbackManager callbackManager;

    /**
     * The view (the splash logo) is shared with this screen's logo when both carry the same
     * transitionName.
     */
    public static void startWithTransition(Context context, View view) {
        Intent starter = new Intent(context, LoginActivity.class);
        UtillsG.startTransition((Activity) context, starter, view);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreateActivityG() {
        // The id is set before sdkInitialize, which reads it.
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(getApplicationContext());
        injectPresenter(new LoginPresenter());
        getPresenter().attachView(this);
    }

    @Override
    public void initViews() {
        edEmail = findViewById(R.id.edEmail);
        edPassword = findViewById(R.id.edPassword);
        findViewById(R.id.btnSignIn).setOnClickListener(this);
        findViewById(R.id.btnFacebook).setOnClickListener(this);

        // onActivityResult relies on this manager, so initViews must have run before any login
        // result returns.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onFacebookSignedIn();
            }

            @Override
            public void onCancel() {
                displayError("Facebook login cancelled.");
            }

            @Override
            public void onError(FacebookException error) {
                displayError(error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSignIn:
                getPresenter().onSignInClick();
                break;
            case R.id.btnFacebook:
                // Asks for the public profile and email permissions. The result comes back through
                // onActivityResult to the callback registered in initViews.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                break;
        }
    }

    /**
     * The signed-in profile gives the id, name and picture; email and age are not part of it.
     */
    private void onFacebookSignedIn() {
        Profile profile = Profile.getCurrentProfile();
        LoginPresenter.FacebookData data = new LoginPresenter.FacebookData();
        data.setFbId(profile.getId());
        data.setName(profile.getName());
        // A 200 by 200 picture address is requested and stored as text.
        data.setImage(profile.getProfilePictureUri(200, 200).toString());
        // Empty strings, not null, so the presenter always gets a value for these fields.
        data.setEmail("");
        data.setAge("");
        getPresenter().facebookLogin(data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this relay the registered Facebook callback never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getEmail() {
        // Trimmed so stray spaces around the address are dropped; the password is kept exactly as
        // typed.
        return edEmail.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return edPassword.getText().toString();
    }

    @Override
    public void loggedInSuccessfully(JSONObject jobj) {
        try {
            // The user object sits under "data". If it is missing, the JSONException is only
            // logged and the screen stays open.
            SharedPrefHelper.parseUserDetailsJson(getLocalData(), jobj.getJSONObject("data").toString());
            NavigationActivity.start(getActivityG());
            // Finished so that back from the main screen does not return to login.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The splash screen is still below this one: back leaves the app instead of showing it.
     */
    @Override
    public void onBackPressed() {
        UtillsG.finishAll(getActivityG());
    }

    @Override
    public Context getActivityG() {
        return this;
    }
}
