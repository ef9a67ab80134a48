/*
 * Runs the profile screen's Edit/Save button as a two-state toggle: the first click unlocks the
 * fields, and the next validates them and posts them to the server. On success it returns the view
 * to read-only and stores the returned user data. It also owns the progress dialog, which the view
 * dismisses after the picture step, and the menu for changing picture or color.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.MyProfile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationDrawerBus;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.BitmapDecoderG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.ColorPicker.ColorPickerActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyProfilePresenter extends BasePresenter<MyProfileView> {

    /**
     * Copy of the view's flag taken on each click and read when the server answers.
     */
    private boolean showMessage;
    /**
     * False while read-only; set true on entering edit mode and back to false only after a
     * successful save, so a failed save leaves the form editable for another try.
     */
    private boolean isEditable = false;

    public MyProfilePresenter() {
    }

    public void editClicked(boolean showMessage) {
        this.showMessage = showMessage;
        if (isEditable) {
            updateOnServer();
        } else {
            isEditable = true;
            getView().makeViewsEditable();
        }
    }

    private void updateOnServer() {
        // Checks run in order and stop at the first failure, a trimmed empty name and then a
        // missing date; nothing is sent in either case.
        if (getView().getFullName().isEmpty()) {
            getView().displayError("Please enter First Name.");
        } else if (getView().getDateOfBirth() == null) {
            getView().displayError("Please select your date of birth.");
        } else {
            // The dialog stays up until cancelProgress runs, either on error here or in the view
            // once any picture step is done.
            showProgressG(getView().getActivityG());
            new ApiManager() {
                @Override
                protected HashMap<String, String> getInputParams() {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("user_id", getView().getLocalData().getUserid());
                    hashMap.put("name", getView().getFullName());
                    hashMap.put("dob", getView().getDateOfBirth());
                    hashMap.put("bio", getView().getAbout());
                    // The color is sent only when one was picked on this screen; otherwise the
                    // request has no color key at all.
                    if (getView().getColorCode() != null) {
                        hashMap.put("color", getView().getColorCode());
                    }
                    return hashMap;
                }

                @Override
                protected String getApiPath() {
                    return "https://web.app-backend.example/app/wishdrop.php?wishdrop=update_profile";
                }

                @Override
                protected void OnSuccess(Object output) {
                    try {
                        // Returning to read-only first also starts the picture upload or dismisses
                        // the progress dialog.
                        getView().makeViewsNonEditable();
                        isEditable = false;
                        JSONObject jsonObject = new JSONObject(output.toString());
                        // The response's "data" object is parsed into the local user data; if it
                        // is absent, the exception is caught and the message and event below do
                        // not run.
                        SharedPrefHelper.parseUserDetailsJson(getView().getLocalData(), jsonObject.optJSONObject("data").toString());
                        if (showMessage)
                            getView().displayError("Profile updated.");
                        EventBus.getDefault().post(new NavigationDrawerBus(true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void OnError(String message) {
                    MyProfilePresenter.this.cancelProgress();
                    getView().displayError(message);
                }
            }.executePost();
        }
    }

    private ProgressDialog dialog;

    protected void showProgressG(final Context activity) {
        // Kept in a field so cancelProgress can find it; the title and message are empty because
        // the custom layout and transparent background replace the standard look, and the user
        // cannot cancel it.
        dialog = ProgressDialog.show(activity, "", "");
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        dialog.show();
    }

    protected void cancelProgress() {
        // Does nothing when no dialog is showing, so each of the several paths can call it without
        // checking; clearing the field lets the next save create a fresh dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
    }

    public void profilePicClicked(final Fragment fragment) {
        final CharSequence[] items = {"Change Image", "Change Color", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getView().getActivityG());
        builder.setTitle("WishDrop");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Branches compare the clicked label with the array entries, so renaming an item
                // means changing both places.
                if (items[item].equals("Change Image")) {
                    BitmapDecoderG.selectImage(getView().getActivityG(), fragment);
                } else if (items[item].equals("Change Color")) {
                    ColorPickerActivity.startForResult(getView().getActivityG(), fragment);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
}
