/*
 * Shows the settings screen: a notification sound switch, a link to blocked users and a
 * delete-account action. The switch starts from the stored value and writes changes through
 * SettingsPresenter. The presenter confirms and sends the deletion, then calls accountDeleted,
 * which signs out locally and returns to the splash screen.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Settings;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser.BlockUsersActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Splash.SplashActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseFragment;
import com.melvoza.ggn_mk_prm.wishdrop.R;

public class SettingsFragment extends BaseFragment<SettingsPresenter> implements SettingsView, View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected void onCreateFragmentG() {
        injectPresenter(new SettingsPresenter());
        getPresenter().attachView(this);
    }

    @Override
    public void initViews() {
        SwitchCompat switchSound = getParentView().findViewById(R.id.switchSound);
        // Set before the listener is attached, so loading the stored value does not write it back.
        switchSound.setChecked(getLocalData().isNotificatioSound());
        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getPresenter().onNotificationSoundChanged(isChecked);
            }
        });
        getParentView().findViewById(R.id.tvBlockedUsers).setOnClickListener(this);
        getParentView().findViewById(R.id.tvDeleteAccount).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBlockedUsers:
                BlockUsersActivity.start(getActivityG());
                break;
            case R.id.tvDeleteAccount:
                getPresenter().deleteAccount();
                break;
        }
    }

    /**
     * The same local logout as the drawer's Logout.
     */
    @Override
    public void accountDeleted() {
        try {
            // Facebook logout runs only when both a Facebook token and a profile exist. Any error
            // there is logged, so the local logout still happens.
            if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                LoginManager.getInstance().logOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared first, so the stored user is gone before the splash screen opens.
        getLocalData().logOut();
        SplashActivity.start(getActivityG());
    }
}
