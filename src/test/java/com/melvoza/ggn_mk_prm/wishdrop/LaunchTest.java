/*
 * Drives SplashActivity under Robolectric through its permission request and checks which screen
 * it starts next. launch() builds and resumes the splash, grants whatever it last asked for, feeds
 * a granted answer back, advances the main looper two seconds so delayed navigation runs, and
 * returns the first started Intent. The first two tests differ only in whether loggedIn stored a
 * user beforehand. The third replays the pause, answer, resume order of a device and checks that
 * exactly one screen is started.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Login.LoginActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    private Intent launch() {
        // setup() runs create, start and resume, so a permission request made in any of those
        // callbacks is already recorded on the shadow.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity shadow = shadowOf(splash.get());
        // Only the latest request is inspected; earlier requests, if any, are not answered.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotNull("asks for the permissions", request);
        // Granting on the application shadow first makes later permission checks agree with the
        // result passed to the callback.
        shadowOf(splash.get().getApplication()).grantPermissions(request.requestedPermissions);
        // The answer is delivered by hand because Robolectric shows no permission dialog and never
        // calls this callback itself.
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // idleFor moves the main looper clock two seconds ahead and runs what was posted within
        // that time; navigation delayed longer would leave the result null and the callers fail on
        // getComponent().
        shadowOf(android.os.Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // getNextStartedActivity dequeues the Intent, so a second call returns the next start or
        // null.
        return shadow.getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensLogin() {
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedUserOpensHome() {
        // With a stored user the splash must choose NavigationActivity instead of LoginActivity.
        loggedIn("Ann", "ann@example.com");
        Intent next = launch();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
    }

    /** As on a phone, the permission answer arrives while the splash is paused, and it resumes after. */
    @Test
    public void permissionAnswerThenResumeOpensOneScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity shadow = shadowOf(splash.get());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Drops any start queued during setup so the asserts below see only what follows the
        // resume.
        shadow.clearNextStartedActivities();
        // Pausing before the answer mirrors the system dialog covering the splash on a device.
        splash.pause();
        shadowOf(splash.get().getApplication()).grantPermissions(request.requestedPermissions);
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Navigation triggered both by the result callback and by onResume would queue a second
        // Intent here, which the null check below catches.
        splash.resume();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull("opened once", shadow.getNextStartedActivity());
    }
}
