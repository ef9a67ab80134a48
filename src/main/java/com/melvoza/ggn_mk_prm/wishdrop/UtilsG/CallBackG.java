/*
 * One-method callback that passes a single result of type T back to the caller.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG;

public interface CallBackG<T> {
    void CallBackG(T data);
}
