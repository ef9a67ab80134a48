/*
 * Calls the splash presenter makes on its screen: continue loading, or open home or login.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Splash;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

public interface SplashView extends Viewable<SplashPresenter> {

	void permissionCheckDone();

    void alreadyLoggedIn();

    void gotoLogin();
}
