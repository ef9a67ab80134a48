/*
 * Callback receiving either a success payload or an error string.
 */
package com.melvoza.ggn_mk_prm.wishdrop.WebService;

public interface WebCallBack<T> {
    void onSuccessG(T output);
    void onErrorG(String output);
}
