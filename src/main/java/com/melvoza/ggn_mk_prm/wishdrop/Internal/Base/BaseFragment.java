/*
 * Fragment counterpart of BaseActivity: lifecycle calls go to the injected presenter, and
 * progress, errors and preferences are offered to it through Viewable. Because the inflated view
 * is cached in the fragment, the layout and presenter exist once per fragment instance. initViews
 * runs once, even when the fragment manager destroys and recreates the view.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Internal.Base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.UtillsG;

/**
 * Base of the MVP fragments. The first onCreateView inflates getLayoutId, keeps the view as
 * getParentView and calls onCreateFragmentG (inject and attach the presenter); once the view exists
 * the presenter's onViewCreated calls initViews. The view, presenter and adapters are kept for the
 * fragment's whole life: when a pager or the back stack destroys only the view, the same view is
 * handed back and nothing is set up twice.
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements Viewable<T> {

    private T presenter;
    /**
     * Inflated once and reused; when a new onCreateView comes, it may still be attached to its old
     * container.
     */
    private View parentView;
    /**
     * Guards onViewCreated so that the presenter's onViewCreated, and with it initViews, run only
     * once.
     */
    private boolean viewsInitialised;
    private SharedPrefHelper localData;

    protected abstract int getLayoutId();

    protected abstract void onCreateFragmentG();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view is first removed from its old parent, since a view can have only one
        // parent and adding it to the new container would throw.
        if (parentView == null) {
            // Not attached to the container here, because the fragment manager adds the returned
            // view itself.
            parentView = inflater.inflate(getLayoutId(), container, false);
            onCreateFragmentG();
        } else if (parentView.getParent() != null) {
            ((ViewGroup) parentView.getParent()).removeView(parentView);
        }
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewsInitialised) {
            viewsInitialised = true;
            getPresenter().onViewCreated();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getPresenter().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    public void onPause() {
        getPresenter().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        getPresenter().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // A fragment whose view was never created has no presenter.
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }

    public View getParentView() {
        return parentView;
    }

    /**
     * Shows the layout's R.id.progress_bar, if it has one. Subclasses add their own indicator and
     * call through.
     */
    @Override
    public void showLoading() {
        // getParentView is null before the first onCreateView, so the loading helpers must not be
        // called earlier.
        View progressBar = getParentView().findViewById(R.id.progress_bar);
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        View progressBar = getParentView().findViewById(R.id.progress_bar);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void displayError(String error) {
        UtillsG.showToast(error, getActivityG(), true);
    }

    @Override
    public SharedPrefHelper getLocalData() {
        // The helper takes the host activity as its context, so the first call must come while the
        // fragment is attached.
        if (localData == null)
            localData = new SharedPrefHelper(getActivityG());
        return localData;
    }

    @Override
    public Context getActivityG() {
        return getActivity();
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
