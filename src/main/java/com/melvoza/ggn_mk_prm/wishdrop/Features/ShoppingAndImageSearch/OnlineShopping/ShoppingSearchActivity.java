/*
 * A screen where the user types a product query and sees the results in two tabbed search
 * fragments. initViews creates the fragments, or picks up the ones the fragment manager restored,
 * and only then builds the pager; the presenter's adapter asks this activity for those same
 * fragments, so the fields must be set before setAdapter. Submitting a query updates the results
 * label and passes the query to the presenter, which sends it to both fragments.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping.Amazon.AmazonSearchFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping.Etsy.EtsySearchFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BaseActivity;
import com.melvoza.ggn_mk_prm.wishdrop.R;

public class ShoppingSearchActivity extends BaseActivity<ShoppingSearchPresenter> implements SearchView.OnQueryTextListener, ShoppingSearchView {
    private SearchView searchView;


    private TextView tvShowingResultFor;
    AmazonSearchFragment amazonSearchFragment;
    EtsySearchFragment etsySearchFragment;


    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    /**
     * A single-method callback that takes the query text.
     */
    public interface SearchProduct {
        void searchProduct(String s);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ShoppingSearchActivity.class));
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_shooping_search;
    }

    @Override
    protected void onCreateActivityG() {
        injectPresenter(new ShoppingSearchPresenter());
        getPresenter().attachView(this);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {

        // The label is updated before the query is passed on, so it reflects the query even while
        // results are loading.
        showResultFor(query);
        getPresenter().onQueryTextSubmitt(query);

        // Returning false leaves the SearchView to run its default submit handling as well.
        return false;
    }

    private void showResultFor(String query) {
        // The curly quotes are HTML entities turned into text by Html.fromHtml, e.g. the query
        // shoes shows: Showing results for: “shoes”.
        tvShowingResultFor.setText(Html.fromHtml("Showing results for: &ldquo;"+query+"&rdquo;"));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public AmazonSearchFragment getAmazonFragment() {
        return amazonSearchFragment;
    }

    @Override
    public EtsySearchFragment getEtsyFragment() {
        return etsySearchFragment;
    }

    @Override
    public void initViews() {
        // These new instances are only defaults; the loop below swaps in any restored fragment of
        // the same type.
        etsySearchFragment = new EtsySearchFragment();
        amazonSearchFragment = new AmazonSearchFragment();
        // After a recreation the pager shows the tabs the fragment manager restored, so search those.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EtsySearchFragment) etsySearchFragment = (EtsySearchFragment) fragment;
            if (fragment instanceof AmazonSearchFragment) amazonSearchFragment = (AmazonSearchFragment) fragment;
        }

        tvShowingResultFor = findViewById(R.id.tvShowingResultFor);
        mViewPager = findViewById(R.id.container);
        // The adapter gets its pages from getAmazonFragment and getEtsyFragment, so the fields set
        // above must already hold the final instances.
        mViewPager.setAdapter(getPresenter().getPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tab labels come from the pager adapter's getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);

        searchView = findViewById(R.id.search_bar);
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);

        setupToolbar("Add Wish");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Close ends the activity, and the item is still passed to the superclass afterwards.
        if (id == R.id.close) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getActivityG() {
        return this;
    }
}
