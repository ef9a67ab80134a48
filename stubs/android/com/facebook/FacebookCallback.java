/*
 * Stand-in for the Facebook Android SDK's FacebookCallback, which cannot be had here: the answer
 * to a sign-in or share request.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
