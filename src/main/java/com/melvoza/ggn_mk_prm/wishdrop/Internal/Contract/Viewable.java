/*
 * Contract for a screen, so a presenter can show loading and errors, build widgets, reach
 * preferences and Context, and hold a presenter of type T.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract;

import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;

public interface Viewable<T> {

    void showLoading();

    void hideLoading();

    void displayError(String error);

    void initViews();

    SharedPrefHelper getLocalData();

    Context getActivityG();

    void injectPresenter(T presenter);

    T getPresenter();
}
