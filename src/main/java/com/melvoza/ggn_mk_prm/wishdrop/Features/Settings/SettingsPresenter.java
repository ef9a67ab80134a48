/*
 * Handles the settings actions for SettingsView. The sound switch is written straight to local
 * storage. Account deletion goes through a confirmation dialog and then the Delete.ACCOUNT
 * request.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Settings;

import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.Delete;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DialogHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebCallBack;

public class SettingsPresenter extends BasePresenter<SettingsView> {

    public void onNotificationSoundChanged(boolean isOn) {
        // Takes effect only in local storage; nothing is sent to the server.
        getView().getLocalData().setNotificatioSound(isOn);
    }

    /**
     * Asks first; on confirm deletes the stored user's account.
     */
    public void deleteAccount() {
        DialogHelper.getInstance().showWithAction(getView().getActivityG(), "Are you sure you want to delete your account ?", new CallBackG<String>() {
            @Override
            public void CallBackG(String output) {
                // The stored user id is read when the user confirms, not when the dialog opens.
                // Success hands over to the view's accountDeleted, and an error is shown through
                // displayError.
                Delete.ACCOUNT.withCallBack(getView().getActivityG(), getView().getLocalData().getUserid(), new WebCallBack<Object>() {
                    @Override
                    public void onSuccessG(Object data) {
                        getView().accountDeleted();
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
