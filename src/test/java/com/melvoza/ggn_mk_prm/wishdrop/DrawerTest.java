/*
 * Drives the home screen's navigation drawer under Robolectric. openHome logs Ann in and builds
 * NavigationActivity, and every helper reads the activity it stores. After each action the main
 * looper is idled so posted work has run before views, stored preferences or started intents are
 * checked. pick opens the drawer with no animation and fires a menu item, confirm checks and
 * accepts the newest alert dialog, and nextScreen waits for the shadow activity to report a
 * started intent. The Facebook token and profile are process-wide, so they are cleared after every
 * test.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser.BlockUsersActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.RecentChat.RecentChatFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase.BadgeHelper;
import com.melvoza.ggn_mk_prm.wishdrop.Features.FollowUs.FollowUs;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Friends.FriendsListFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.HomeMap.HomeFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Notification.NotificationsActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Settings.SettingsFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Splash.SplashActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.ListWishDropTabFragment;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's drawer and what its items lead to: logout, settings, invite, follow us. */
public class DrawerTest extends AppTestBase {

    /**
     * Set only by openHome, so every helper below needs openHome to have run first.
     */
    private NavigationActivity home;

    /**
     * AccessToken and Profile hold static current values, so a token set in
     * logoutEndsSessionsAndShowsSplash would otherwise still be there in later tests.
     */
    @After
    public void endFacebookSession() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * Built fresh on each call over the application context. Tests use it both to seed badge
     * counts before openHome and to read what the app stored afterwards.
     */
    private static SharedPrefHelper prefs() {
        return new SharedPrefHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Ann is logged in before the activity is built, because the test later expects the drawer
     * header to show her name. setup() runs the activity up to resumed and visible, and idling
     * lets work posted during those steps finish.
     */
    private void openHome() {
        loggedIn("Ann", "ann@example.com");
        home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DrawerLayout drawer() {
        return home.findViewById(R.id.drawer_layout);
    }

    /** Opens the drawer and taps the item. */
    private void pick(int itemId) {
        // Passing false skips the opening animation, so the drawer is open at once without
        // advancing the clock. performIdentifierAction then runs the item's action as a tap on it
        // would.
        drawer().openDrawer(GravityCompat.START, false);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Fragment swaps and title changes started by the item are posted, so they only take
        // effect once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /**
     * The cast assumes each counted item carries a TextView as its action view. An item with none
     * gives null, and getText or getVisibility on it then throws.
     */
    private TextView badge(int itemId) {
        return (TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(itemId).getActionView();
    }

    private int bell() {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Compares the resource id the bell drawable was created from, so the test can tell which
        // of two mipmaps is shown without comparing bitmaps.
        return shadowOf(toolbar.getMenu().findItem(R.id.notification).getIcon()).getCreatedFromResId();
    }

    /** Answers the latest confirm dialog, which must ask message, with Yes. */
    private void confirm(String message) {
        // If no dialog was shown, the cast of null succeeds and the getWindow call throws, which
        // fails the test.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleText(dialog.getWindow().getDecorView()).contains(message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler may post further work, such as starting the next activity,
        // so the looper is idled before callers look for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextScreen() {
        // A one-element array lets the lambda hand back the intent it found, since a captured
        // local must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the loop keeps polling until a
        // start appears. Intents consumed earlier in the test are never seen again.
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void drawerShowsUserAndBadgesAndOpensEachScreen() {
        // The counts are stored before the activity exists, so the assertions below check that it
        // reads them at startup.
        prefs().setBadgeCountMessage(2);
        prefs().setBadgeCountFriends(1);
        openHome();
        assertEquals("Ann", ((TextView) home.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Home", title());
        assertEquals("2", badge(R.id.nav_messages).getText().toString());
        assertEquals("1", badge(R.id.nav_friends).getText().toString());
        // Lists has no stored count, so its badge is hidden. The bell starts on ic_no_notification
        // even though message and friend counts are set, and only switches once the wish list
        // badge is added below.
        assertEquals(View.GONE, badge(R.id.nav_lists).getVisibility());
        assertEquals(R.mipmap.ic_no_notification, bell());

        // Adding one to the wish list badge must both show 1 on Lists and switch the bell icon.
        // Both updates appear only after the looper runs.
        BadgeHelper.WISH_LIST_BADGE.addBadgeCount(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge(R.id.nav_lists).getVisibility());
        assertEquals("1", badge(R.id.nav_lists).getText().toString());
        assertEquals(R.mipmap.ic_notification, bell());

        // Three parallel arrays read by the same index: item i must set title i and place fragment
        // class screens[i] in layoutContainer. Home comes last, so the loop ends back on the start
        // screen.
        int[] items = {R.id.nav_lists, R.id.nav_friends, R.id.nav_messages, R.id.nav_settings, R.id.nav_followus, R.id.nav_home};
        String[] titles = {"Lists", "Friends", "Messages", "Settings", "Follow Us", "Home"};
        Class<?>[] screens = {ListWishDropTabFragment.class, FriendsListFragment.class, RecentChatFragment.class,
                SettingsFragment.class, FollowUs.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            pick(items[i]);
            assertEquals(titles[i], title());
            assertEquals(screens[i], home.getSupportFragmentManager().findFragmentById(R.id.layoutContainer).getClass());
        }
        // Every screen has now been visited once, so the overall count is 0 and the Messages
        // badge, which started at 2, is hidden.
        assertEquals("opening a screen clears its badge", 0, prefs().getbadgeCount());
        assertEquals(View.GONE, badge(R.id.nav_messages).getVisibility());

        // clickMenuItem sends the toolbar item through the activity's options-item handling, as a
        // tap on the bell would.
        shadowOf(home).clickMenuItem(R.id.notification);
        assertEquals(NotificationsActivity.class.getName(), nextScreen());
    }

    @Test
    public void backWithDrawerClosedAsksToExit() {
        openHome();
        drawer().openDrawer(GravityCompat.START, false);
        // With the drawer open, back must only close it, so no dialog may exist yet. The exit
        // question appears only on the second back, once the drawer is closed, and accepting it
        // finishes the activity.
        home.onBackPressed();
        assertNull("back with the drawer open only closes it", ShadowDialog.getLatestDialog());
        drawer().closeDrawer(GravityCompat.START, false);
        home.onBackPressed();
        confirm("Do you want to exit from Wish Drop ?");
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutEndsSessionsAndShowsSplash() {
        openHome();
        // The token and profile are set after startup so the test can show that logout clears the
        // SDK's current token, not only the app's stored user.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "fb1"));
        Profile.setCurrentProfile(new Profile("fb1", "Ann", Uri.parse("https://facebook.example/fb1")));
        pick(R.id.nav_logout);
        confirm("Are you sure you want to logout ?");
        assertEquals(SplashActivity.class.getName(), nextScreen());
        assertNull(AccessToken.getCurrentAccessToken());
        // Logout leaves empty strings, not null, as the stored id and name.
        assertEquals("", prefs().getUserid());
        assertEquals("", prefs().getName());
    }

    @Test
    public void settingsSoundAndBlockedUsers() {
        openHome();
        pick(R.id.nav_settings);
        SwitchCompat sound = home.findViewById(R.id.switchSound);
        // Sound starts on. The preference is read straight after the click with no looper idle, so
        // the switch's click handling must write false itself.
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(prefs().isNotificatioSound());
        home.findViewById(R.id.tvBlockedUsers).performClick();
        assertEquals(BlockUsersActivity.class.getName(), nextScreen());
    }

    @Test
    public void deleteAccountRemovesItAndLogsOut() {
        openHome();
        pick(R.id.nav_settings);
        home.findViewById(R.id.tvDeleteAccount).performClick();
        confirm("Are you sure you want to delete your account ?");
        assertEquals(SplashActivity.class.getName(), nextScreen());
        assertEquals("", prefs().getUserid());
        // Logging in again with Ann's email is refused by the backend. This shows the account was
        // removed on the server, not only signed out locally.
        assertEquals("Invalid email or password",
                backend("login", "email", "ann@example.com", "password", "secret1").optString("message"));
    }

    @Test
    public void inviteStartsAppInviteForResult() {
        openHome();
        pick(R.id.nav_invite);
        // The invite is started for a result, so it appears in the for-result queue rather than
        // the plain started list. The test checks its action, request code and deepLink extra.
        ShadowActivity.IntentForResult invite = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.intent.getAction());
        assertEquals(404, invite.requestCode);
        assertEquals(Uri.parse("http://www.app-site.example/beta.html"), invite.intent.getParcelableExtra("deepLink"));
    }

    @Test
    public void followUsLinksOpenInBrowser() {
        openHome();
        pick(R.id.nav_followus);
        int[] rows = {R.id.tvWebsite, R.id.tvFacebook, R.id.tvTwitter, R.id.tvInstagram};
        String[] urls = {"http://www.app-site.example", "https://www.facebook.example/appsite",
                "https://twitter.example/appsite", "https://www.instagram.example/appsite"};
        // Rows and urls match by index. Each click must make the next started intent an
        // ACTION_VIEW whose data string is that row's address.
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
    }
}
