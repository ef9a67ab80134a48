/*
 * Hosts the Feeds screen as two swipeable tabs built from FeedsFragment, with the tab strip bound
 * to the pager. The screen has no logic of its own, so a plain BasePresenter only meets
 * BaseActivity's contract.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Feeds;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.TabsPagerAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.R;

/**
 * The bottom bar's Feeds: tabs "My feeds" and "All feeds", each a FeedsFragment.
 */
public class FeedsActivity extends BaseActivity<BasePresenter<FeedsActivity>> {

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedsActivity.class));
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_feeds;
    }

    @Override
    protected void onCreateActivityG() {
        injectPresenter(new BasePresenter<FeedsActivity>());
        getPresenter().attachView(this);
    }

    @Override
    public void initViews() {
        setupToolbar("Feeds");
        ViewPager viewPager = findViewById(R.id.pagerTabs);
        // Tabs appear in addTab order: position 0 gets getInstance(true) and position 1
        // getInstance(false), and setupWithViewPager then takes the titles from getPageTitle.
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager())
                .addTab("My feeds", FeedsFragment.getInstance(true))
                .addTab("All feeds", FeedsFragment.getInstance(false)));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    public Context getActivityG() {
        return this;
    }
}
