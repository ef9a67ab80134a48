/*
 * Search screen over three result tabs that the activity never calls directly. search trims the
 * box's text and posts it as a SearchBus on EventBus, and each tab fragment runs the query itself.
 * The keyboard's search key and any view wired to search(View) take the same path.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Locations.LocationsSearchFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Tags.TagsSearchFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.Users.UsersSearchFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.TabsPagerAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;

import org.greenrobot.eventbus.EventBus;

/**
 * The bottom bar's Search: a search box over the Users, Tags and Locations tabs. Each search is
 * posted as a SearchBus that all three tabs run; an empty box makes them repeat their last search.
 */
public class SearchActivity extends BaseActivity<BasePresenter<SearchActivity>> {

    private EditText edSearch;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreateActivityG() {
        injectPresenter(new BasePresenter<SearchActivity>());
        getPresenter().attachView(this);
    }

    @Override
    public void initViews() {
        setupToolbar("Search");
        ViewPager viewPager = findViewById(R.id.pagerTabs);
        // All three tabs must exist (and be registered on the bus) when a search is posted.
        viewPager.setOffscreenPageLimit(2);
        // A limit of 2 keeps both neighbours of any page alive, so with three tabs all stay
        // created whichever one is shown; a fourth tab would need a higher limit.
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager())
                .addTab("Users", new UsersSearchFragment())
                .addTab("Tags", new TagsSearchFragment())
                .addTab("Locations", new LocationsSearchFragment()));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);

        edSearch = findViewById(R.id.edSearch);
        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is handled; returning false for any other action leaves
                // the EditText's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(textView);
                    return true;
                }
                return false;
            }
        });
    }

    public void search(View view) {
        // The keyboard is hidden from edSearch rather than from the passed view, because the
        // caller's view may be another widget.
        UtillsG.hideKeyboard(getActivityG(), edSearch);
        // The text is trimmed, so "  shoes " posts "shoes" and a box of only spaces posts an empty
        // query.
        EventBus.getDefault().post(new SearchBus(edSearch.getText().toString().trim()));
    }

    @Override
    public Context getActivityG() {
        return this;
    }
}
