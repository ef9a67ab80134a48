/*
 * Wraps an AppCompatButton and a small ProgressBar in a FrameLayout built entirely in code. The
 * constructor reads the layout text, gives the inner button this view's id, stacks the wheel at
 * the end edge and starts unselected. startLoading and stopLoading then switch the wheel and the
 * enabled state. stopLoading leaves the button selected until setSelectedButton(false) is called.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melvoza.ggn_mk_prm.wishdrop.R;

/**
 * A button with a small progress wheel. The text comes from the layout's android:text.
 * startLoading shows the wheel and disables the button; stopLoading hides it, enables the button
 * and marks it selected (the filter it stands for is now shown).
 * <p>
 * The inner button carries this view's own id, so a click listener set on getButton() can switch
 * on the layout id. findViewById still returns the ProgressButton, since a parent is matched
 * before its children.
 */
public class ProgressButton extends FrameLayout {

    private final Button button;
    private final ProgressBar progressBar;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:text is requested, so index 0 is that attribute; getText returns null when
        // the layout sets none, which leaves the button blank.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        a.recycle();

        button = new AppCompatButton(context);
        button.setText(text);
        // getId already holds the layout id here, because the super constructor reads android:id.
        button.setId(getId());
        // Both views share one id, so the button saves no state of its own; otherwise both would
        // write under that id in the same saved-state map.
        button.setSaveEnabled(false);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        int size = dp(18);
        // An 18 dp square, centred vertically at the end edge with an 8 dp end margin, so it sits
        // over the button's right side.
        LayoutParams params = new LayoutParams(size, size, Gravity.CENTER_VERTICAL | Gravity.END);
        params.setMargins(0, 0, dp(8), 0);
        progressBar.setVisibility(GONE);
        // Drawn above the raised button.
        ViewCompat.setElevation(progressBar, dp(8));
        addView(progressBar, params);

        setSelectedButton(false);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public Button getButton() {
        return button;
    }

    /**
     * Selected: accent background with white text; otherwise white with an accent border and text.
     */
    public void setSelectedButton(boolean selected) {
        int accent = ContextCompat.getColor(getContext(), R.color.colorAccent);
        int white = ContextCompat.getColor(getContext(), R.color.White);
        // A new drawable on every call, so the stroke and fill are never shared with another
        // button.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(4));
        background.setStroke(dp(1), accent);
        background.setColor(selected ? accent : white);
        button.setBackground(background);
        button.setTextColor(selected ? white : accent);
        button.setSelected(selected);
    }

    public void startLoading() {
        progressBar.setVisibility(VISIBLE);
        button.setEnabled(false);
    }

    public void stopLoading() {
        progressBar.setVisibility(GONE);
        button.setEnabled(true);
        setSelectedButton(true);
    }
}
