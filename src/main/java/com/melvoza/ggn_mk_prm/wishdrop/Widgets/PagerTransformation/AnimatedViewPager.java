/*
 * Installs a page transformer in the constructor that maps each page's offset from the centre to a
 * scale and an alpha.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Widgets.PagerTransformation;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose pages shrink and fade as they slide out and grow back as they slide in.
 */
public class AnimatedViewPager extends ViewPager {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    public AnimatedViewPager(Context context) {
        this(context, null);
    }

    public AnimatedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position is -1 for the page just left of the screen, 0 on it, 1 just right.
                float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
                page.setScaleX(scale);
                page.setScaleY(scale);
                // Alpha rises linearly from MIN_ALPHA to 1 as scale goes from MIN_SCALE to 1; at
                // position 0.1 the scale is 0.9 and the alpha is 0.5 + (0.05 / 0.15) * 0.5 ≈ 0.67,
                // and from 0.15 on both stay at their minimums.
                page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            }
        });
    }
}
