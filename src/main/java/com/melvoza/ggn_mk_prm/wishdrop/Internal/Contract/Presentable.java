/*
 * Contract for a presenter: lifecycle callbacks from its screen, plus attaching, detaching and
 * reading the view it drives.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract;

import android.support.annotation.NonNull;

public interface Presentable<V extends Viewable> {


    void onViewCreated();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void attachView(@NonNull V view);

    void detachView();

    V getView();
}
