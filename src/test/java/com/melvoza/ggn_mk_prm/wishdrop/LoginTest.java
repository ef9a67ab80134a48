/*
 * Exercises LoginActivity's email and Facebook sign-in against the backend and checks what
 * SharedPrefHelper stores. signIn fills the form, clicks sign-in and returns whatever start is
 * already queued; since a successful login completes later, those tests poll with waitFor, while
 * toastAfter expects no start and waits for a toast instead. The @After hook clears the static
 * Facebook token and profile so one test's session cannot leak into the next. The device-token
 * test starts the messaging service directly and reads the stored token from the backend's static
 * user map by reflection.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase.MyFirebaseMessagingService;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Login.LoginActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * Set by every signIn or direct setup, so lambdas and prefs lookups after it reach the latest
     * LoginActivity instance.
     */
    private LoginActivity login;

    @After
    public void endFacebookSession() {
        // The Facebook SDK keeps the current token and profile statically; without this reset a
        // later test would begin already signed in as fb77.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private Intent signIn(String email, String password) {
        // A fresh activity per call keeps validation state from one attempt out of the next.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        // Read right after the click, so a login that completes asynchronously yields null here
        // and its Intent has to be dequeued later.
        return shadowOf(login).getNextStartedActivity();
    }

    private String toastAfter(String email, String password) {
        // Resetting makes getTextOfLatestToast null, so the wait below ends only on a toast raised
        // by this attempt and not an earlier one.
        ShadowToast.reset();
        assertNull("stays on the login screen", signIn(email, password));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emailLoginStoresUserAndOpensHome() {
        String id = signUp("Ann", "ann@example.com");
        signIn("ann@example.com", "secret1");
        // A one-element array lets the lambda keep the Intent it dequeued; polling again would
        // have removed it for good.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(NavigationActivity.class.getName(), next[0].getComponent().getClassName());
        SharedPrefHelper prefs = new SharedPrefHelper(login);
        // The stored user id must equal the id signUp returned for this account.
        assertEquals(id, prefs.getUserid());
        assertEquals("Ann", prefs.getName());
        assertEquals("ann@example.com", prefs.getEmail());
    }

    @Test
    public void signInMessages() {
        signUp("Ann", "ann@example.com");
        // Checks run in order: empty email, an address treated as invalid, empty password, a
        // four-character password under the minimum of 5, and finally a well-formed pair the
        // backend rejects.
        assertEquals("Please enter email.", toastAfter("", "secret1"));
        assertEquals("Please enter a valid email.", toastAfter("ann@example", "secret1"));
        assertEquals("Please enter password", toastAfter("ann@example.com", ""));
        assertEquals("Enter password minimum of 5 characters.", toastAfter("ann@example.com", "abcd"));
        assertEquals("Invalid email or password", toastAfter("ann@example.com", "wrong1"));
        // After only failed attempts no user id is stored; the getter yields an empty string.
        assertEquals("", new SharedPrefHelper(login).getUserid());
    }

    @Test
    public void facebookLoginCreatesAccountAndOpensHome() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnFacebook).performClick();
        // With no current AccessToken the click reports cancellation and starts nothing.
        assertEquals("Facebook login cancelled.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Setting the token and profile statically lets the second click proceed without any
        // Facebook login UI.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "fb77"));
        Profile.setCurrentProfile(new Profile("fb77", "Bob Fb", Uri.parse("https://facebook.example/fb77")));
        login.findViewById(R.id.btnFacebook).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(NavigationActivity.class.getName(), next[0].getComponent().getClassName());

        SharedPrefHelper prefs = new SharedPrefHelper(login);
        assertEquals("fb77", prefs.getFB_ID());
        assertEquals("Bob Fb", prefs.getName());
        // A second account, Cy, reads the new user through get_other_profile, so the server record
        // is checked and not just local prefs.
        JSONObject seen = backend("get_other_profile", "user_id", signUp("Cy", "cy@example.com"),
                "other_user_id", prefs.getUserid()).optJSONObject("data");
        assertEquals("Bob Fb", seen.optString("name"));
        assertEquals("1", seen.optString("is_fb"));
        // The stored picture URL embeds the Facebook id fb77 and a 200 by 200 size.
        assertEquals("http://graph.facebook.example/fb77/picture?width=200&height=200", seen.optString("profile_pic"));
    }

    /** A token handed to the push service is kept for the next login, and sent at once once a user is stored. */
    @Test
    public void newDeviceTokenIsSentAtLoginAndAtOnceWhenLoggedIn() throws Exception {
        String id = signUp("Ann", "ann@example.com");
        // The token arrives while no user is stored, so it can only be kept until the next login.
        newToken("token-1");
        signIn("ann@example.com", "secret1");
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
        // The login itself must carry token-1 to the backend.
        assertEquals("token-1", storedToken(id));
        newToken("token-2");
        // With a user now stored, token-2 must reach the backend without another login; polling
        // covers the asynchronous send.
        waitFor(() -> "token-2".equals(storedToken(id)));
    }

    private static void newToken(String token) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class)
                .setAction(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static String storedToken(String userId) throws Exception {
        // Reaches the static users map of the backend store, keyed by user id; renaming the class
        // or its fields makes this throw.
        Field users = Class.forName("stubbackend.StubBackend$Store").getDeclaredField("users");
        users.setAccessible(true);
        // Yields null when no user has that id, and the next lines then fail with
        // NullPointerException.
        Object user = ((Map<?, ?>) users.get(null)).get(userId);
        Field token = user.getClass().getDeclaredField("token");
        token.setAccessible(true);
        return (String) token.get(user);
    }
}
