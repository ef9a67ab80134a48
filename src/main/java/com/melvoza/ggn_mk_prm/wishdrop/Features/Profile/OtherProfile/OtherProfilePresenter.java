/*
 * Drives the other-user profile screen: it fetches the profile from the server, maps the is_friend
 * code to the friend button's label, sends friend and report requests, and updates the screen on
 * success. Every method reaches the screen only through getView() and works on the ProfileModel
 * that getOtherUserData returns, so the view must be attached before any call. Friend callbacks
 * set that shared model's is_friend before updating the label, so the next click takes the next
 * step of the cycle.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.OtherProfile;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Friends.FriendRequest;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DialogHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebCallBack;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WishDrop;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherProfilePresenter extends BasePresenter<OtherProfileView> {
    /**
     * Posts the local user_id and the shown other_user_id. On success, the response's "data"
     * object is parsed into a fresh ProfileModel and passed to updateProfileData, which ends in
     * showData.
     */
    public void updateOtherUserData() {
        new ApiManager() {
            @Override
            protected HashMap<String, String> getInputParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", getView().getLocalData().getUserid());
                map.put("other_user_id", getView().getOtherUserData().getUserId());
                return map;

            }

            @Override
            protected String getApiPath() {
                return "https://web.sample-host.example/app/wishdrop.php?wishdrop=get_other_profile";
            }

            @Override
            protected void OnSuccess(Object output) {
                JSONObject object;
                try {
                    // A malformed response is only printed, and the view receives no update.
                    object = new JSONObject(output.toString());
                    getView().updateProfileData(new ProfileModel().parseJson(object.optJSONObject("data")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void OnError(String error) {
                // Dismisses the loading dialog that showData opened, then reports the error.
                getView().hideLoading();
                getView().displayError(error);
            }
        }.executePost();
    }

    /**
     * Maps each is_friend code to a label, and only "3" (Accept) shows the reject button. Any
     * unlisted code, such as "2", gets Add Friend. A null code throws NullPointerException,
     * because switching on a null String does.
     */
    public void setFriedButtonText(String is_friend) {
        switch (is_friend) {
            case "1":
                getView().setButtonText("Un Friend");
                getView().showHideRejectButton(false);
                break;
            case "4":
                getView().setButtonText("Add Friend");
                getView().showHideRejectButton(false);
                break;
            case "3":
                getView().setButtonText("Accept");
                getView().showHideRejectButton(true);
                break;
            case "0":
                getView().setButtonText("Cancel Request");
                getView().showHideRejectButton(false);
                break;
            default:
                getView().setButtonText("Add Friend");
                getView().showHideRejectButton(false);
                break;

        }

    }


    /**
     * Each branch sends the request that matches the current label and, on success, moves the code
     * on: "1" unfriends to "4", "4" and unlisted codes send to "0", "3" accepts to "1", and "0"
     * declines to "4". For example, from "4" a successful SEND sets "0", the label reads Cancel
     * Request, and the next click sends DECLINE. On error, the code and the label stay unchanged.
     */
    public void onAddButtonClick() {
        switch (getView().getOtherUserData().getIs_friend()) {
            case "1":
                FriendRequest.UN_FRIEND.withCallBack(getView().getActivityG(), getView().getOtherUserData().getUserId(), new WebCallBack<Object>() {
                    @Override
                    public void onSuccessG(Object object) {
                        // The shared model is updated before the label, so a second click takes
                        // the next branch.
                        getView().getOtherUserData().setIs_friend("4");
                        setFriedButtonText("4");
                        getView().shakeAddButton();
                        // Only the unfriend and accept branches refetch, which replaces the local
                        // model with the server's copy.
                        updateOtherUserData();
                    }

                    @Override
                    public void onErrorG(String error) {
                        getView().displayError(error);
                    }
                });


                break;

            case "4":
                FriendRequest.SEND.withCallBack(getView().getActivityG(), getView().getOtherUserData().getUserId(), new WebCallBack<Object>() {
                    @Override
                    public void onSuccessG(Object object) {
                        getView().getOtherUserData().setIs_friend("0");
                        setFriedButtonText("0");
                        getView().shakeAddButton();


                    }

                    @Override
                    public void onErrorG(String error) {
                        getView().displayError(error);
                    }
                });

                break;

            case "3":
                FriendRequest.ACCEPT.withCallBack(getView().getActivityG(), getView().getOtherUserData().getUserId(), new WebCallBack<Object>() {
                    @Override
                    public void onSuccessG(Object object) {
                        getView().getOtherUserData().setIs_friend("1");
                        setFriedButtonText("1");
                        getView().shakeAddButton();
                        updateOtherUserData();

                    }

                    @Override
                    public void onErrorG(String error) {
                        getView().displayError(error);
                    }
                });

                break;

            case "0":
                FriendRequest.DECLINE.withCallBack(getView().getActivityG(), getView().getOtherUserData().getUserId(), new WebCallBack<Object>() {
                    @Override
                    public void onSuccessG(Object object) {
                        getView().getOtherUserData().setIs_friend("4");
                        setFriedButtonText("4");
                        getView().showHideRejectButton(false);
                        getView().shakeAddButton();


                    }

                    @Override
                    public void onErrorG(String error) {
                        getView().displayError(error);
                    }
                });
                break;
            default:
                // An unlisted code is handled like "4" and sends a request.
                FriendRequest.SEND.withCallBack(getView().getActivityG(), getView().getOtherUserData().getUserId(), new WebCallBack<Object>() {
                    @Override
                    public void onSuccessG(Object object) {
                        getView().getOtherUserData().setIs_friend("0");
                        setFriedButtonText("0");
                        getView().shakeAddButton();


                    }

                    @Override
                    public void onErrorG(String error) {
                        getView().displayError(error);
                    }
                });

                break;

        }

    }

    /**
     * Declines whatever the current code is. The button is visible only for "3", and a successful
     * decline leaves the state at "4" with the Add Friend label.
     */
    public void onRejectButtonClick() {
        FriendRequest.DECLINE.withCallBack(getView().getActivityG(), getView().getOtherUserData().getUserId(), new WebCallBack<Object>() {
            @Override
            public void onSuccessG(Object object) {
                getView().getOtherUserData().setIs_friend("4");
                setFriedButtonText("4");
                getView().showHideRejectButton(false);
                getView().shakeAddButton();


            }

            @Override
            public void onErrorG(String error) {
                getView().displayError(error);
            }
        });
    }


    public void reportUser() {
        // The dialog collects the reason text and passes it as output; the REPORT_USER request is
        // sent with that text and the shown user's id only once the dialog calls back.
        DialogHelper.getInstance().reportAbuse(getView().getActivityG(), "Report this user", new CallBackG<String>() {
            @Override
            public void CallBackG(String output) {
                WishDrop.REPORT_USER.withCallBack(getView().getActivityG(), getView().getOtherUserData().getUserId(), output, new WebCallBack<Object>() {
                    @Override
                    public void onSuccessG(Object object) {
                        // Success only shows a toast, and the profile is not refetched.
                        UtillsG.showToast("User Reported successfully", getView().getActivityG(), true);


                    }

                    @Override
                    public void onErrorG(String error) {
                        getView().displayError(error);
                    }
                });
            }
        });
    }


}
