/*
 * Drives the whole app from launch in one Robolectric test. It builds SplashActivity, then polls
 * in a loop that answers permission requests, advances the paused main looper and builds whatever
 * activity the current one started, printing each screen. When 100 passes in a row start nothing
 * new, the last screen is measured, drawn to a bitmap and written as a PNG.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn test -Dtest=AppStart): Robolectric is the phone. Launches SplashActivity
 * against the stub backend, answers permission requests as a user who allows, follows each screen the app opens,
 * prints it with its visible text, and saves the last one as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(screen);
        ShadowActivity.PermissionsRequest answered = null;
        // quiet counts passes without a new screen and is reset to 0 on each new one, so the loop
        // ends after 100 idle passes: at least 10 s of looper time and 5 s of real time.
        for (int quiet = 0; quiet < 100; quiet++) {
            ShadowActivity shadow = shadowOf(screen);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Compared by identity, so each request is answered once even though
            // getLastRequestedPermission keeps returning it.
            if (request != null && request != answered) {
                answered = request;
                shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
                // Granting on the shadow only changes the permission state, so the activity's
                // callback is called by hand to let the screen carry on.
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[]{PackageManager.PERMISSION_GRANTED});
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            // Taking the intent removes it, and building the new screen from it passes its extras
            // along.
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                print(screen);
                quiet = 0;
            }
        }
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void print(Activity screen) {
        // Runs queued main-thread work first, so the printed text includes what the screen posted
        // during setup.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Screen: " + screen.getClass().getSimpleName());
        System.out.println(visibleText(screen));
    }
}
