/*
 * Decides on the splash screen whether to ask for runtime permissions or go on loading. startUp
 * requires storage and both location permissions to be granted. If any is missing, it either
 * requests the full set at once or first shows a dialog, and the screen's permission callback then
 * calls startLoading. startLoading waits two seconds and opens the home or login screen depending
 * on whether a user id is stored, and the loading flag lets only one load be pending at a time.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.Splash;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.BasePresenter;

public class SplashPresenter extends BasePresenter<SplashView> {
    /** Set while a load is pending, so a second call before it runs opens no second screen. */
    private boolean loading;

    /*
     * Get's called during onResume() of Activity.
     */
    public void checkPermissions() {
        startUp();
    }

    private void startUp() {
        /**
         * Check runtime permissions
         */

        if (ContextCompat.checkSelfPermission(getView().getActivityG(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getView().getActivityG(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getView().getActivityG(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getView().permissionCheckDone();
        } else {
            /**
             * If permission not given request them
             */
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) getView().getActivityG(), android.Manifest.permission.READ_CONTACTS)
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) getView().getActivityG(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) getView().getActivityG(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) getView().getActivityG(), Manifest.permission.ACCESS_FINE_LOCATION)) {


                // Reached when no permission in the set needs a rationale.
                // shouldShowRequestPermissionRationale is false for a permission never asked
                // before and for one denied with don't ask again, and true after a plain denial.
                // So on a first launch the request goes out directly, while after a denial the
                // dialog below comes first.
                ActivityCompat.requestPermissions((Activity) getView().getActivityG(), new String[]{android.Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, 11);

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(getView().getActivityG());
                // Not cancelable, so back or an outside touch cannot dismiss it; the user must
                // pick Allow or Exit.
                builder.setMessage("Allows Wishdrop to access your contact and location information.")
                        .setCancelable(false)
                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions((Activity) getView().getActivityG(), new String[]{android.Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, 11);
                            }
                        })
                        .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Exit closes the dialog and finishes the splash screen without
                                // starting a load.
                                dialog.cancel();
                                ((Activity) getView().getActivityG()).finish();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }

        }
    }

    /**
     * After a short delay, opens the home screen if a user is stored, otherwise the login screen
     */
    public void startLoading() {
        // The permission result and the onResume that follows it both call this.
        if (loading)
            return;
        loading = true;
        // A no-argument Handler is bound to the calling thread's looper, so the Runnable runs on
        // that thread after 2000 ms.
        new  Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Cleared first so that a later call, such as the next onResume after the user
                // comes back, can schedule a new load.
                loading = false;
                // If the view was detached during the delay, nothing is opened.
                if (getView() != null) {
                    if (!getView().getLocalData().getUserid().equals("")) {
                        getView().alreadyLoggedIn();

                    } else {
                        getView().gotoLogin();
                    }
                }
            }
        },2000);
    }
}
