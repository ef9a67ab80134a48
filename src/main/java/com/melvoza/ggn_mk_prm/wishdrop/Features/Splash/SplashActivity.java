/*
 * Entry screen that sends the user on to the next screen. Creating it attaches a SplashPresenter
 * and, when a user id is stored, sends an application id update. Every onResume asks the presenter
 * to check permissions. Once they are granted, or a permission dialog returns, permissionCheckDone
 * starts the presenter's delayed load, which calls back alreadyLoggedIn or gotoLogin.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Splash;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Stickers.UpdateStickers;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Login.LoginActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.UpdateApplicationId;

public class SplashActivity extends BaseActivity<SplashPresenter> implements SplashView {


    public static void start(Context context) {
        Intent starter = new Intent(context, SplashActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
        UtillsG.finishAll(context);
    }

    /**
     * Also adds FLAG_ACTIVITY_NEW_TASK, which Android needs when the context is not an Activity.
     * Unlike start, it finishes nothing.
     */
    public static void startAsLauncher(Context context) {
        Intent starter = new Intent(context, SplashActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreateActivityG() {
        // The presenter must be injected and attached before the presenter calls below, which
        // reach this screen through getView().
        injectPresenter(new SplashPresenter());
        getPresenter().attachView(this);
        if(!getLocalData().getUserid().isEmpty()){
            new UpdateApplicationId(getActivityG()).executePost();
        }
    }

    @Override
    public void alreadyLoggedIn() {
        NavigationActivity.start(getActivityG());
    }

    @Override
    public void gotoLogin() {
        LoginActivity.startWithTransition(getActivityG(), findViewById(R.id.logo));
    }

    @Override
    public Context getActivityG() {
        return this;
    }

    @Override
    public void permissionCheckDone() {
        getPresenter().startLoading();
    }

    @Override
    public void initViews() {
new UpdateStickers(getActivityG()).executeGet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loading goes on whatever the user chose and whatever the request code, so a denied
        // request still leads to the next screen.
        permissionCheckDone();
    }
}
