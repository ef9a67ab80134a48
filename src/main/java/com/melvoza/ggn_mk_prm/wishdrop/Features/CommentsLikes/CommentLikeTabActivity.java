/*
 * Shows one wish's comments and likes as two pager tabs. start parks the wish in a static field
 * and puts the wanted tab index in the "tab" extra. onCreateActivityG copies the static into
 * wishDropModel, and initViews titles the toolbar with the wish name, builds the tabs and jumps to
 * the requested one. The inner adapter maps a position to its fragment by comparing it with
 * CommentLikeTab.COMMENT, so any other position gives the likes tab.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.CommentsFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Like.LikeListFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.R;

/**
 * Comments and likes of one wish in two tabs, opening on the tab asked for (CommentLikeTab).
 */
public class CommentLikeTabActivity extends BaseActivity<BasePresenter<CommentLikeTabActivity>> {

    /**
     * WishDropModel is not Parcelable, so start hands the caller's instance over in memory; the
     * fragments then update that same model's counts.
     */
    private static WishDropModel startModel;
    /**
     * Per-screen copy of startModel, read once in onCreateActivityG and passed to both fragments.
     */
    private WishDropModel wishDropModel;

    public static void start(Context context, int tab, WishDropModel wishDropModel) {
        startModel = wishDropModel;
        Intent starter = new Intent(context, CommentLikeTabActivity.class);
        // The tab index is a plain int matching the pager positions; when the extra is missing,
        // initViews falls back to the comments tab.
        starter.putExtra("tab", tab);
        context.startActivity(starter);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_comment_like_tab;
    }

    @Override
    protected void onCreateActivityG() {
        wishDropModel = startModel;
        injectPresenter(new BasePresenter<CommentLikeTabActivity>());
        getPresenter().attachView(this);
    }

    @Override
    public void initViews() {
        setupToolbar(wishDropModel.getWishName());
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Set after the adapter is attached, because setCurrentItem needs the pages to exist.
        viewPager.setCurrentItem(getIntent().getIntExtra("tab", CommentLikeTab.COMMENT));
    }

    @Override
    public Context getActivityG() {
        return this;
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment; FragmentPagerAdapter calls getItem only when no
            // fragment exists yet for that position.
            return position == CommentLikeTab.COMMENT ? CommentsFragment.getInstance(wishDropModel)
                    : LikeListFragment.getInstance(wishDropModel);
        }

        @Override
        public int getCount() {
            // Fixed at two: whichever of the two positions equals COMMENT gets the comments, and
            // the other gets the likes.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == CommentLikeTab.COMMENT ? "Comments" : "Likes";
        }
    }
}
