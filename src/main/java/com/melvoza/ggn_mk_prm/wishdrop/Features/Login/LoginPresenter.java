/*
 * Validates login input and signs the user in through the web service, either by email and
 * password or with Facebook profile data. onSignInClick checks the fields and posts the
 * credentials only if every check passes. facebookLogin posts the social profile and stores the
 * Facebook id locally on success. Both requests send the device token and type, and both pass
 * success to processLoginResult, which parses the body and hands it to the view.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Login;

import android.util.Patterns;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends BasePresenter<LoginView> {
    /**
     * Checks run in order and only the first failure is shown: empty email, badly formed email,
     * empty password, then a password under 5 characters. So "abcd" is rejected and "abcde"
     * passes.
     */
    public void onSignInClick() {

        if (getView().getEmail().isEmpty()) {
            getView().displayError("Please enter email.");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(getView().getEmail()).matches()) {
            getView().displayError("Please enter a valid email.");
        } else if (getView().getPassword().isEmpty()) {
            getView().displayError("Please enter password");
        } else if (getView().getPassword().length() < 5) {
            getView().displayError("Enter password minimum of 5 characters.");
        } else {
            manualLogin();
        }
    }

    private void manualLogin() {
        new ApiManager(this.getView().getActivityG()) {
            @Override
            protected HashMap<String, String> getInputParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("email", getView().getEmail());
                params.put("password", getView().getPassword());
                params.put("device_token", getView().getLocalData().getDeviceToken());
                params.put("device_type", "android");
                return params;
            }

            @Override
            protected String getApiPath() {
                return "https://web.service.example/app/wishdrop.php?wishdrop=login";
            }

            @Override
            protected void OnSuccess(Object responce) {
                processLoginResult(responce);
            }

            @Override
            protected void OnError(String responce) {
                getView().displayError(responce);
            }
        }.executePost();
    }

    /**
     * profile must be filled in, because a null email throws when the parameters are built. An
     * empty email is replaced by the Facebook id, so the server still receives a value.
     */
    public void facebookLogin(final FacebookData profile) {
        new ApiManager(this.getView().getActivityG()) {
            @Override
            protected HashMap<String, String> getInputParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("device_token", getView().getLocalData().getDeviceToken());
                params.put("device_type", "android");
                params.put("name", profile.getName());
                params.put("email", profile.getEmail().isEmpty() ? profile.getFbId() : profile.getEmail());
                params.put("facebook_id", profile.getFbId());
                params.put("is_fb", "1");
                params.put("profile_pic", profile.getImage());
                params.put("age", profile.getAge());
                return params;
            }

            @Override
            protected String getApiPath() {
                return "https://web.service.example/app/wishdrop.php?wishdrop=social_login";
            }

            @Override
            protected void OnSuccess(Object responce) {
                // The Facebook id is saved before the result is parsed, so it is stored even if
                // the body turns out not to be JSON.
                getView().getLocalData().setFB_ID(profile.getFbId());
                processLoginResult(responce);
            }

            @Override
            protected void OnError(String responce) {
                getView().displayError(responce);
            }
        }.executePost();
    }

    /**
     * Parses the response as a JSON object for the view. On a parse failure only the stack trace
     * is printed, and the view gets neither success nor an error message.
     */
    private void processLoginResult(Object responce) {
        try {
            getView().loggedInSuccessfully(new JSONObject(responce.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder for the Facebook profile fields passed to facebookLogin; every value, age included,
     * is sent as a string.
     */
    public static class FacebookData {
        private String name;
        private String fbId;
        private String email;
        private String image;
        private String age;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getFbId() {
            return fbId;
        }

        public void setFbId(String fbId) {
            this.fbId = fbId;
        }
    }
}
