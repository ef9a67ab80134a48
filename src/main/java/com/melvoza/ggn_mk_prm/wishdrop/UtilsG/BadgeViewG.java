/*
 * A centred text badge that shows a number and hides itself for counts of zero or less.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A count shown beside a drawer item (the item's action view); hidden while the count is 0.
 */
public class BadgeViewG extends TextView {

    public BadgeViewG(Context context) {
        this(context, null);
    }

    public BadgeViewG(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // 4 dp in pixels: at density 2 this gives 8 px of vertical padding and 16 px of horizontal
        // padding.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding * 2, padding, padding * 2, padding);
        // Starts hidden, so a new badge shows nothing until setBadgeCount gets a positive count.
        setVisibility(View.GONE);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Negative counts hide the badge too, though their text is still set.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
