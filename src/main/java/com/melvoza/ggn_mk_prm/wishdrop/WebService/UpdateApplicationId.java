/*
 * Sends the stored user id and device token to the device-token endpoint through ApiManager's POST
 * flow once a caller invokes executePost(). The no-argument super constructor shows no progress
 * dialog, and both result hooks are empty, so the outcome is ignored.
 */
package com.melvoza.ggn_mk_prm.wishdrop.WebService;

import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.WebApi.Keys;

import java.util.HashMap;

public class UpdateApplicationId extends ApiManager {

    private SharedPrefHelper sharedPrefHelper;

    public UpdateApplicationId(Context context) {
        super();
        sharedPrefHelper = new SharedPrefHelper(context);
    }

    @Override
    protected void OnSuccess(Object output) {

    }

    @Override
    protected void OnError(String output) {

    }

    @Override
    protected HashMap<String, String> getInputParams() {
        HashMap<String, String> params = new HashMap<>();
        // Both values are read from SharedPrefHelper only when executePost builds the request, so
        // whatever is stored at that moment is sent.
        params.put(Keys.USER_ID, getLocalData().getUserid());
        params.put(Keys.DEVICE_TOKEN, getLocalData().getDeviceToken());
        return params;
    }

    @Override
    protected String getApiPath() {
        return WebApi.Path.UPDATE_APPLICATIONID;
    }


    private SharedPrefHelper getLocalData() {
        return sharedPrefHelper;
    }
}
