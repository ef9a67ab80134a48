/*
 * Opens a screen for one user's friends. start puts the user id in the "data" extra, and initViews
 * reads it back and places FriendsListFragment for that id in layoutContainer. onCreateActivityG
 * injects and attaches the presenter before the views are set up.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Friends;

import android.content.Context;
import android.content.Intent;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.Navigator;

/**
 * Another user's accepted friends: hosts FriendsListFragment for that user id. The screen has no
 * logic of its own, so it holds a plain BasePresenter.
 */
public class FriendsListActivity extends BaseActivity<BasePresenter<FriendsListActivity>> {

    public static void start(Context context, String userId) {
        Intent starter = new Intent(context, FriendsListActivity.class);
        // The key "data" must match the one read in initViews; if the extra is missing, the
        // fragment receives null.
        starter.putExtra("data", userId);
        context.startActivity(starter);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_friends_list;
    }

    @Override
    protected void onCreateActivityG() {
        injectPresenter(new BasePresenter<FriendsListActivity>());
        getPresenter().attachView(this);
    }

    @Override
    public void initViews() {
        setupToolbar("Friends");
        new Navigator().replaceFragment(getActivityG(), R.id.layoutContainer,
                FriendsListFragment.getInstance(getIntent().getStringExtra("data")));
    }

    @Override
    public Context getActivityG() {
        return this;
    }
}
