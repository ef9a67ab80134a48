/*
 * Stand-in for the Facebook Android SDK's ShareDialog, which cannot be had here. Nothing is
 * shared and no dialog opens: show records the content (ShareDialog.getLastShown) and, on the main
 * thread afterwards (as the real dialog answers later), answers the registered callback with
 * onCancel, as when the user closes the dialog without posting.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {

    private static ShareContent lastShown;

    private FacebookCallback<?> callback;

    /** activity hosts the real dialog; the stand-in opens none. */
    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<?> callback) {
        // callbackManager is ignored here; the callback is answered from show rather than through
        // onActivityResult.
        this.callback = callback;
    }

    public void show(ShareContent content) {
        lastShown = content;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onCancel();
            }
        });
    }

    /** The content most recently passed to show by any ShareDialog, or null. */
    public static ShareContent getLastShown() {
        return lastShown;
    }
}
