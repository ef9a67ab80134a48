/*
 * Launches an activity with a clip-reveal transition anchored on a view, or starts it plainly when
 * no view is given.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG.Anim.CircularReveal;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * Opens a screen growing out of the view that was tapped (for example a toolbar menu item).
 */
public class CircularRevealActivity {

    /**
     * Starts the intent revealed from the view's bounds; without a view it starts plainly.
     */
    public static void start(Context context, Intent intent, View view) {
        if (view == null) {
            context.startActivity(intent);
            return;
        }
        // The start clip is the view's whole area, from its own top-left corner (0, 0) to its
        // width and height.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeClipRevealAnimation(view, 0, 0,
                view.getWidth(), view.getHeight());
        ContextCompat.startActivity(context, intent, options.toBundle());
    }
}
