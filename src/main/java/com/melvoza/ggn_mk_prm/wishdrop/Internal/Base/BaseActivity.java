/*
 * Wires every MVP screen's AppCompat activity to its presenter and gives the presenter, through
 * Viewable, small view helpers: toolbar setup, the no-data label, the progress bar, error toasts
 * and lazily built shared preferences. A subclass must inject a presenter in onCreateActivityG,
 * because every lifecycle callback here uses it without a null check.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Internal.Base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;

/**
 * Base of the MVP screens. onCreate sets the layout from setLayoutId, lets the subclass inject and
 * attach its presenter in onCreateActivityG, and then calls the presenter's onViewCreated, which
 * calls initViews. The lifecycle calls are forwarded to the presenter, and the presenter is
 * detached in onDestroy so late web replies find no view.
 */
public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity implements Viewable<T> {

    /**
     * Set only through injectPresenter and read by every lifecycle callback.
     */
    private T presenter;
    /**
     * Built on the first getLocalData call.
     */
    private SharedPrefHelper localData;

    protected abstract int setLayoutId();

    protected abstract void onCreateActivityG();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before onCreateActivityG so that the presenter and initViews can find
        // views.
        setContentView(setLayoutId());
        onCreateActivityG();
        getPresenter().onViewCreated();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getPresenter().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    protected void onPause() {
        // Pause and stop reach the presenter before super, while start and resume reach it after,
        // so the presenter only works while the screen is fully running.
        getPresenter().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        getPresenter().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getPresenter().detachView();
        super.onDestroy();
    }

    /**
     * Makes the layout's R.id.toolbar the action bar with an up arrow, and shows the title in its
     * R.id.toolbar_title when the toolbar has one, else as the action bar title.
     */
    public void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
            setSupportActionBar(toolbar);
        // The title view is looked up inside the toolbar only, so an R.id.toolbar_title elsewhere
        // in the layout is ignored.
        TextView tvTitle = toolbar == null ? null : toolbar.findViewById(R.id.toolbar_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The action bar title is blanked when the custom title view exists, so the text is
            // not shown twice.
            getSupportActionBar().setTitle(tvTitle == null ? title : "");
        }
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    /**
     * The up arrow set by setupToolbar goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the layout's R.id.tvNoData, if it has one.
     */
    public void noData() {
        View tvNoData = findViewById(R.id.tvNoData);
        // This method never hides the label again; once shown it stays visible.
        if (tvNoData != null)
            tvNoData.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the layout's R.id.progress_bar, if it has one. Subclasses add their own indicator and
     * call through.
     */
    @Override
    public void showLoading() {
        View progressBar = findViewById(R.id.progress_bar);
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        View progressBar = findViewById(R.id.progress_bar);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void displayError(String error) {
        UtillsG.showToast(error, this, true);
    }

    @Override
    public SharedPrefHelper getLocalData() {
        // Created once with the activity as context, then reused for the activity's life.
        if (localData == null)
            localData = new SharedPrefHelper(this);
        return localData;
    }

    @Override
    public void injectPresenter(T presenter) {
        this.presenter = presenter;
    }

    @Override
    public T getPresenter() {
        return presenter;
    }
}
