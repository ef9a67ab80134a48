/*
 * Stand-in for the Facebook Android SDK's CallbackManager, which cannot be had here. With the
 * real SDK, sign-in and share screens answer through the host activity's onActivityResult, which
 * the app forwards here. The stand-ins open no screen and answer their callbacks directly, so no
 * activity result is ever theirs: onActivityResult always returns false (not handled).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** True when the result belonged to a Facebook request and was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            // Holds no callbacks, unlike the SDK's manager, which keeps them by request code and
            // passes results to them.
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
