/*
 * Login screen contract: it supplies the raw email and password and receives the parsed login
 * response on success.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Login;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Contract.Viewable;

import org.json.JSONObject;

public interface LoginView extends Viewable<LoginPresenter>{
    String getEmail();

    String getPassword();

    void loggedInSuccessfully(JSONObject jobj);
}
