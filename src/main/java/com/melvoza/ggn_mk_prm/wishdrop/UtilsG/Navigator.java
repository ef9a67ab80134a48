/*
 * A thin wrapper over the support FragmentManager of the activity passed as context. Each method
 * casts context to AppCompatActivity, so callers must pass an activity, not an application
 * context. The transactions are committed asynchronously and never added to the back stack, so
 * Back does not undo them.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.BottomBarFragment;
import com.melvoza.ggn_mk_prm.wishdrop.R;

/**
 * Fragment transactions of the hosting AppCompatActivity (context must be one).
 */
public class Navigator {

    /**
     * replace removes every fragment currently in containerId before it adds the new one.
     */
    public void replaceFragment(Context context, int containerId, Fragment fragment) {
        ((AppCompatActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }

    /**
     * Puts the bottom bar into the host layout's R.id.layoutBottomBar.
     */
    public void addBottomFragment(Context context) {
        ((AppCompatActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layoutBottomBar, new BottomBarFragment())
                .commit();
    }
}
