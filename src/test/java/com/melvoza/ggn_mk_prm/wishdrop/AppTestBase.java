/*
 * Shared setup and helpers for the Robolectric tests. Before each test it resets global singletons
 * and the stub backend and points the app at the backend. Tests then arrange data with backend,
 * signUp and loggedIn over real HTTP and drive screens. waitFor runs the paused main looper until
 * replies have been delivered, and visibleText gives a plain-text dump of a view tree for
 * assertions.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubbackend.StubBackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stub backend (started once, in-process, on a free port; emptied before each test),
 * with the app pointed at it through the wishdrop.server setting.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /**
     * Started on first use and kept for the rest of the run; only its data is reset between tests.
     */
    private static HttpServer server;

    @Before
    public void startBackend() throws Exception {
        if (server == null) server = StubBackend.start(0);
        // A fresh bus and image loader each test, as in a new process: screens left open by earlier tests keep no
        // subscriptions, and no image load left unfinished by an earlier test holds back a new one of the same image.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Clearing the static field makes the next EventBus.getDefault build a new bus.
        bus.set(null, null);
        Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
        StubBackend.reset();
        System.setProperty("wishdrop.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Replies to this test's calls must not reach the next test's screens. */
    @After
    public void cancelCalls() {
        AppController.getInstance().cancelPendingRequests("");
    }

    /** Runs the main looper (where Volley delivers) until the condition holds, for at most 15 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        // Measured on the wall clock because network threads run in real time; each pass idles the
        // looper, checks the condition, then sleeps 20 ms to give those threads time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A null result counts as false; an exception from the condition fails the test at
                // once instead of being retried.
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Calls the backend directly (to arrange what another user did) and returns its JSON reply. */
    protected static JSONObject backend(String action, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder("wishdrop=" + action);
            // Arguments come as key, value pairs: keys go in as they are, values are URL-encoded,
            // and an odd count throws on the missing value.
            for (int i = 0; i < keyValues.length; i += 2)
                body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort()
                    + "/app/wishdrop.php").openConnection();
            // Enabling output turns the request into a POST that carries the form body.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // The \\A delimiter makes next() return the whole reply; an empty reply throws, and an
            // HTTP error makes getInputStream throw, both rethrown as RuntimeException.
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(s.next());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs a user up on the backend and returns his id. */
    protected static String signUp(String name, String email) {
        // Uses the same fixed password that loggedIn sends; a reply without data throws a
        // NullPointerException, and one without user_id gives an empty id.
        return backend("signup", "name", name, "email", email, "password", "secret1",
                "device_token", "1", "device_type", "android").optJSONObject("data").optString("user_id");
    }

    /** Signs a user up and stores him as the logged-in user, as the login screen does; returns his id. */
    protected static String loggedIn(String name, String email) {
        String id = signUp(name, email);
        // Logs in on the backend directly, so no login screen runs; only the reply's data object
        // is stored.
        JSONObject login = backend("login", "email", email, "password", "secret1");
        SharedPrefHelper.parseUserDetailsJson(new SharedPrefHelper(RuntimeEnvironment.getApplication()),
                login.optJSONObject("data").toString());
        return id;
    }

    /** All visible text under a view, one piece per line. */
    public static String visibleText(View view) {
        StringBuilder sb = new StringBuilder();
        // A view that is INVISIBLE or GONE hides its whole subtree, because this is checked before
        // any text is read.
        if (view.getVisibility() != View.VISIBLE) return "";
        // The order is depth first, with a view's own text before its children's; empty text adds
        // no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(visibleText(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    public static String visibleText(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }
}
