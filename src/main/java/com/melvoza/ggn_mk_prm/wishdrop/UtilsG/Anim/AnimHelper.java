/*
 * One shared helper holding view animations, here a sideways shake.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG.Anim;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimHelper {

    private static final AnimHelper ourInstance = new AnimHelper();

    public static AnimHelper getInstance() {
        return ourInstance;
    }

    private AnimHelper() {
    }

    /**
     * Shakes the view sideways for half a second, ending where it started.
     */
    public void shakeView(View view) {
        // The pixel offsets shrink from 20 to 8 around the resting point, so the shake dies down;
        // each call starts a new animator.
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, 20, -20, 15, -15, 8, -8, 0)
                .setDuration(500)
                .start();
    }
}
