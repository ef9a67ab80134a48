/*
 * Toggles between a three-line view ending in an ellipsis and the full text on each tap, keeping
 * the current state in expanded.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A text view that shows the first few lines, ending in "…", and shows the whole text when tapped;
 * a second tap folds it again.
 */
public class ExpandableTextViewG extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 3;
    private boolean expanded;

    /**
     * This is the only constructor, so the view is made by layout inflation; the listener set here
     * replaces any click listener set earlier.
     */
    public ExpandableTextViewG(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                // Integer.MAX_VALUE lifts the line limit; the END ellipsis only shows while the
                // limit cuts the text off.
                setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
            }
        });
    }
}
