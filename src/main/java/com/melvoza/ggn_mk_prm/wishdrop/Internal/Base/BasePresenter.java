/*
 * Base presenter that keeps one view reference: attachView stores it, detachView clears it, and
 * every lifecycle hook is empty except onViewCreated, which asks the attached view to build its
 * widgets.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Internal.Base;

import android.support.annotation.NonNull;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Presentable;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

public class BasePresenter<T extends Viewable> implements Presentable<T> {

    private T viewable;

    @Override
    public void onStart() {
    }

    @Override
    public void onViewCreated() {
        // Skips initViews when no view is attached, for example before attachView or after
        // detachView.
        if (getView() != null)
            getView().initViews();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void attachView(@NonNull T view) {
        viewable = view;
    }

    @Override
    public void detachView() {
        viewable = null;
    }


    @Override
    public T getView() {
        return viewable;
    }

}
