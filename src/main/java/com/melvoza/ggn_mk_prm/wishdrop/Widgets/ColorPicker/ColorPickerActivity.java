/*
 * Builds a swatch grid in code, with no layout file, and returns the tapped colour to the fragment
 * that started it. startForResult launches the screen through the fragment, and onCreate lays
 * COLORS out row by row. onClick then reads the colour string stored as the tapped swatch's tag
 * and finishes with it as the result.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Widgets.ColorPicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Lets the user pick a profile colour from a grid of swatches. The pick is returned with
 * RESULT_OK and the extra "data" = "#RRGGBB"; back returns RESULT_CANCELED.
 */
public class ColorPickerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The fragment's onActivityResult receives the reply under this code; since the constant is
     * private, the fragment compares against the same number itself.
     */
    private static final int REQUEST_CODE = 202;
    private static final int COLUMNS = 4;
    /**
     * Twenty entries at four per row give five full rows; each string goes to Color.parseColor,
     * which throws on one it cannot parse.
     */
    private static final String[] COLORS = {
            "#F44336", "#E91E63", "#9C27B0", "#673AB7",
            "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4",
            "#009688", "#4CAF50", "#8BC34A", "#CDDC39",
            "#FFC107", "#FF9800", "#FF5722", "#795548",
            "#9E9E9E", "#607D8B", "#000000", "#1A237E"};

    public static void startForResult(Context context, Fragment fragment) {
        // Started through the fragment, not the activity, so the result is routed back to that
        // fragment.
        fragment.startActivityForResult(new Intent(context, ColorPickerActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int margin = dp(6);

        LinearLayout grid = new LinearLayout(this);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin, margin, margin, margin);

        TextView title = new TextView(this);
        title.setText("Choose a colour");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, margin * 2, 0, margin * 2);
        grid.addView(title);

        // Stays null only until the first pass, where i = 0 gives 0 % COLUMNS == 0 and creates the
        // first row; new rows then start at i = 4, 8, 12 and 16.
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(this);
                grid.addView(row);
            }
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(Color.parseColor(COLORS[i]));
            swatch.setCornerRadius(dp(8));

            View view = new View(this);
            view.setBackground(swatch);
            view.setTag(COLORS[i]);
            view.setContentDescription(COLORS[i]);
            view.setOnClickListener(this);
            // Zero width with weight 1 splits each row equally among its four swatches, each 64 dp
            // tall.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(64), 1f);
            params.setMargins(margin, margin, margin, margin);
            row.addView(view, params);
        }

        // Wrapped in a ScrollView so all five rows stay reachable on short screens.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(grid);
        setContentView(scrollView);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View view) {
        setResult(RESULT_OK, new Intent().putExtra("data", (String) view.getTag()));
        finish();
    }
}
