/*
 * Opens a list of one user's wishes or drops. start packs the profile and a wish/drop flag into
 * the intent. initViews reads them back, titles the toolbar and places the matching list fragment
 * in R.id.layoutContainer; BaseActivity's onCreate reaches it through the presenter's
 * onViewCreated.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists;

import android.content.Context;
import android.content.Intent;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.Navigator;

/**
 * Another user's wishes or drops: hosts one WishDropListFragment for that user. The screen has no
 * logic of its own, so it holds a plain BasePresenter.
 */
public class WishDropListActivity extends BaseActivity<BasePresenter<WishDropListActivity>> {

    public static void start(Context context, ProfileModel profileModel, boolean isWish) {
        Intent starter = new Intent(context, WishDropListActivity.class);
        starter.putExtra("data", profileModel);
        starter.putExtra("isWish", isWish);
        context.startActivity(starter);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_wishdrop_list;
    }

    @Override
    protected void onCreateActivityG() {
        // The presenter is injected and attached here because BaseActivity.onCreate calls
        // getPresenter().onViewCreated right after this method returns.
        injectPresenter(new BasePresenter<WishDropListActivity>());
        getPresenter().attachView(this);
    }

    @Override
    public void initViews() {
        ProfileModel profileModel = getIntent().getParcelableExtra("data");
        // A missing "isWish" extra falls back to the wishes list.
        boolean isWish = getIntent().getBooleanExtra("isWish", true);

        // The "data" extra must be present, since its name is read with no null check; for a
        // profile name N and isWish false the title reads "N's Drops".
        setupToolbar(profileModel.getName() + (isWish ? "'s Wishes" : "'s Drops"));
        new Navigator().replaceFragment(getActivityG(), R.id.layoutContainer, isWish
                ? WishDropListFragment.getInstanceWish(profileModel.getUserId())
                : WishDropListFragment.getInstanceDrop(profileModel.getUserId()));
    }

    /**
     * The activity itself is the context handed to Navigator for the fragment swap.
     */
    @Override
    public Context getActivityG() {
        return this;
    }
}
