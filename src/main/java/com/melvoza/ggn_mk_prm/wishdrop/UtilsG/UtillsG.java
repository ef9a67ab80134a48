/*
 * Stateless static helpers for toasts, the soft keyboard, shared-element activity starts,
 * foreground detection and clearing the activity stack.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Small static helpers shared by the screens.
 */
public class UtillsG {

    public static void showToast(String message, Context context, boolean isLong) {
        // isLong chooses between Toast's two fixed durations.
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the soft keyboard shown for the window of view; a null view (nothing focused) is ignored.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view == null)
            return;
        // hideSoftInputFromWindow needs the token of the window the keyboard is attached to, so a
        // view from that window is required and the context alone is not enough.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Starts the intent with a shared element transition of the given views. Only views that carry a
     * transitionName take part; with none the activity starts plainly.
     */
    @SuppressWarnings("unchecked")
    public static void startTransition(Activity activity, Intent intent, View... views) {
        List<Pair<View, String>> pairs = new ArrayList<>();
        for (View view : views) {
            // Views that are null or have no transitionName are skipped, because each pair needs a
            // name that the started activity can match.
            if (view != null && ViewCompat.getTransitionName(view) != null) {
                pairs.add(Pair.create(view, ViewCompat.getTransitionName(view)));
            }
        }
        if (pairs.isEmpty()) {
            activity.startActivity(intent);
        } else {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    pairs.toArray(new Pair[pairs.size()]));
            ActivityCompat.startActivity(activity, intent, options.toBundle());
        }
    }

    /**
     * True when this app's process is the foreground one.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that case counts as not in the foreground.
        if (appProcesses == null)
            return false;
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matching the process name to the package name finds the app's main process; a
            // process whose name differs from the package is never counted.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called right after starting a new screen: finishes the calling activity and every activity
     * below it in the task, so the new screen is left alone (splash, login and logout flows).
     */
    public static void finishAll(Context context) {
        // A non-activity context does nothing, because finishAffinity is an Activity method.
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
    }
}
