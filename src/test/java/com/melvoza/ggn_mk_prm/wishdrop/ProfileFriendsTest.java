/*
 * Robolectric tests drive the app's own-profile, other-profile, friend and blocked-user screens
 * against the backend reached through backend(...), and check both the views and what the server
 * stores afterwards. Each test first builds server state: it creates users, sets profiles, adds
 * friendships and blocks. It then signs a user in with loginAs, which copies that user's server
 * profile into shared preferences, and only then opens a screen. Replies arrive asynchronously, so
 * assertions on toasts, button labels and server data go through waitFor polling. Lists are
 * measured and laid out by hand so their rows exist, and started activities are read back through
 * the shadow's intent queue rather than launched.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser.BlockUsersActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Friends.FriendsListActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.OtherProfile.OtherProfileActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.ColorPicker.ColorPickerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFriendsTest extends AppTestBase {
    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first loading calls have been made before the test touches it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static SharedPrefHelper local() {
        return new SharedPrefHelper(RuntimeEnvironment.getApplication());
    }

    private static String user(String name) {
        return signUp(name, name.toLowerCase() + "@example.com");
    }

    private static String me(String name) {
        String id = user(name);
        // The profile is filled on the server before loginAs copies it locally, so screens opened
        // afterwards see "Ann", "Hi there" and "1990-05-17" without any edit.
        backend("update_profile", "user_id", id, "name", name, "dob", "1990-05-17", "bio", "Hi there");
        loginAs(id);
        return id;
    }

    private static void loginAs(String id) {
        // The user fetches their own profile, with the same id as viewer and subject, and the JSON
        // text is parsed into the preferences that local() reads back (getName, getcolor,
        // getPhotoUrl).
        SharedPrefHelper.parseUserDetailsJson(local(), profile(id, id).toString());
    }

    private static JSONObject profile(String viewer, String id) {
        // optJSONObject yields null when the reply has no "data" object; callers call optString on
        // the result directly, so a missing user ends the test with a NullPointerException.
        return backend("get_other_profile", "user_id", viewer, "other_user_id", id).optJSONObject("data");
    }

    private static <T extends View> T view(Activity a, int id) {
        // The cast is unchecked: a wrong expected type fails only at the caller's assignment, with
        // a ClassCastException.
        return (T) a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String opened(Intent i) {
        // Only a "data" extra counts; anything else, or its absence, prints as "null".
        Object data = i.hasExtra("data") ? i.getExtras().get("data") : null;
        // The package is cut off at the last dot, so an intent for ChatActivity carrying a
        // ProfileModel for user 7 reads "ChatActivity 7", while one with no extra reads
        // "ColorPickerActivity null".
        return i.getComponent().getClassName().replaceAll(".*\\.", "") + " "
                + (data instanceof ProfileModel ? ((ProfileModel) data).getUserId() : data);
    }

    /** Home screen with My Profile opened from the drawer header. */
    private static NavigationActivity openMyProfile() {
        NavigationActivity nav = open(NavigationActivity.class, null);
        ((NavigationView) view(nav, R.id.nav_view)).getHeaderView(0).performClick();
        // The header click only starts the switch to My Profile, so the test polls until the
        // screen's edit button is in the hierarchy.
        waitFor(() -> nav.findViewById(R.id.btnEdit) != null);
        return nav;
    }

    private static void pickDate(Activity a, int year, int month, int day) {
        // The date field is opened through a raw ACTION_UP touch event rather than performClick,
        // and the next line expects the newest dialog to be a DatePickerDialog.
        a.findViewById(R.id.edDate).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so pickDate(a, 1988, 1, 3) must show "1988-02-03".
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs whatever the positive button posted, so the field has its
        // new text when pickDate returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Edit, tap the photo, take item n of Change Image / Change Color / Cancel. */
    private static IntentForResult photoChoice(NavigationActivity nav, int n) {
        click(nav, R.id.btnEdit);
        click(nav, R.id.imgProfilePic);
        // Item n of the photo menu: 0 picks an image, 1 a colour and 2 cancels, as the method's
        // comment lists.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing an image opens a second list dialog; its row 0 is taken so that a picking
        // intent is started.
        if (n == 0) { // BitmapDecoderG's Gallery / Camera / Cancel
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The caller gets the intent together with its request code; with n == 2 nothing is
        // started and the result is null.
        return shadowOf(nav).getNextStartedActivityForResult();
    }

    /** Opened with only the id, as a list row may pass it. */
    private static OtherProfileActivity openProfile(String userId) {
        // Only the id is set, so the loaded name checked by waitFor can only have come from the
        // server.
        ProfileModel model = new ProfileModel();
        model.setUserId(userId);
        OtherProfileActivity a = open(OtherProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OtherProfileActivity.class).putExtra("data", model));
        waitFor(() -> a.getOtherUserData().getName() != null);
        return a;
    }

    @Test
    public void myProfileEditSaveUpdatesServerAndDrawer() {
        String id = me("Ann");
        NavigationActivity nav = openMyProfile();
        // These fields start filled from the server profile that me() wrote.
        assertEquals("Ann|Hi there|1990-05-17", text(nav, R.id.edFullname) + "|" + text(nav, R.id.edAbout) + "|" + text(nav, R.id.edDate));
        // The fields stay read-only until Edit is pressed, and the same button then reads "Save".
        assertFalse(view(nav, R.id.edFullname).isEnabled());

        click(nav, R.id.btnEdit);
        assertEquals("Save", text(nav, R.id.btnEdit));
        ((EditText) view(nav, R.id.edFullname)).setText("Ann Lee");
        ((EditText) view(nav, R.id.edAbout)).setText("Kites and tea");
        pickDate(nav, 1988, 1, 3);
        assertEquals("1988-02-03", text(nav, R.id.edDate));
        click(nav, R.id.btnEdit);
        // The save completes asynchronously; the success toast marks the point where the server
        // and local copies can be compared.
        waitFor(() -> "Profile updated.".equals(toast()));

        JSONObject server = profile(id, id);
        assertEquals("Ann Lee|1988-02-03|Kites and tea", server.optString("name") + "|" + server.optString("dob") + "|" + server.optString("bio"));
        assertEquals("Edit", text(nav, R.id.btnEdit));
        assertEquals("Ann Lee", local().getName());
        // The drawer header shows the new name without the screen being reopened.
        assertEquals("Ann Lee", text(nav, R.id.tvName)); // drawer header
    }

    @Test
    public void profileColourIsShownAndSentWithNextSave() {
        String id = me("Ann");
        NavigationActivity nav = openMyProfile();
        IntentForResult started = photoChoice(nav, 1);
        // Only the low 16 bits of the request code are compared, so any upper bits added to it on
        // the way do not change the match.
        assertEquals("ColorPickerActivity null 202", opened(started.intent) + " " + (started.requestCode & 0xffff));
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, started.intent).setup().get();
        // The swatch is found by its tag; the same text must later come back from the server as
        // "color".
        picker.getWindow().getDecorView().findViewWithTag("#4CAF50").performClick();
        Object before = view(nav, R.id.imgProfilePic).getBackground();
        // The picker's result is handed to the profile screen by hand, because the two activities
        // are not linked in Robolectric.
        shadowOf(nav).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The background objects are compared by identity: any new drawable counts as the colour
        // having been shown.
        assertNotSame("the colour is shown", before, view(nav, R.id.imgProfilePic).getBackground());

        click(nav, R.id.btnEdit);
        waitFor(() -> "Profile updated.".equals(toast()));
        assertEquals("#4CAF50", profile(id, id).optString("color"));
        // The same colour is stored locally as an int with full alpha: "#4CAF50" becomes
        // 0xFF4CAF50.
        assertEquals(0xFF4CAF50, local().getcolor());
    }

    @Test
    public void profileImageIsUploadedAfterSave() throws Exception {
        String id = me("Ann");
        NavigationActivity nav = openMyProfile();
        IntentForResult pick = photoChoice(nav, 0);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File png = File.createTempFile("pick", ".png");
        // A real 40 by 40 PNG is written so that decoding yields a bitmap whose width the test can
        // check.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40, 1), "png", png);
        shadowOf(nav).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ImageView photo = view(nav, R.id.imgProfilePic); // the picked 40 px picture is shown
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40);

        click(nav, R.id.btnEdit);
        // The server path is polled until it starts with "uploads/", because the upload follows
        // the save.
        waitFor(() -> profile(id, id).optString("profile_pic").startsWith("uploads/"));
        String pic = profile(id, id).optString("profile_pic");
        // The local photo URL must then equal exactly that server path, and the success toast must
        // have appeared.
        waitFor(() -> pic.equals(local().getPhotoUrl()) && "Profile updated.".equals(toast()));
    }

    @Test
    public void saveRejectsEmptyNameAndNoDateAndClosesProgressOnServerError() {
        // loggedIn, unlike me(), sets no date of birth, so the date check can fail.
        String id = loggedIn("Ann", "ann@example.com"); // no date of birth yet
        NavigationActivity nav = openMyProfile();
        click(nav, R.id.btnEdit);
        ((EditText) view(nav, R.id.edFullname)).setText(" ");
        // A name of only a space is refused, with the same message as an empty one.
        click(nav, R.id.btnEdit);
        assertEquals("Please enter First Name.", toast());
        ((EditText) view(nav, R.id.edFullname)).setText("Ann");
        click(nav, R.id.btnEdit);
        assertEquals("Please select your date of birth.", toast());

        pickDate(nav, 1990, 0, 1);
        // The account is deleted before the valid save, so the server answers with an error; the
        // progress dialog must close and the button must stay in "Save" mode.
        backend("delete_account", "user_id", id);
        click(nav, R.id.btnEdit);
        waitFor(() -> "User not found".equals(toast()));
        assertFalse("progress closed after the error", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Save", text(nav, R.id.btnEdit));
    }

    @Test
    public void otherProfileLoadsAndOpensHisListsFriendsChatAndReport() throws Exception {
        String me = me("Ann");
        String bob = user("Bob");
        // The other user's counts come from one wish and two drops, so the header reads "1 Wishes"
        // and "2 Drops".
        backend("update_profile", "user_id", bob, "name", "Bob", "dob", "1985-01-02", "bio", "Sailor");
        backend("add_wish", "user_id", bob, "title", "Kite", "price", "10 USD");
        backend("add_drop", "user_id", bob, "wish_name", "Bench", "shown_to", "2");
        backend("add_drop", "user_id", bob, "wish_name", "Tree", "shown_to", "2");

        OtherProfileActivity a = openProfile(bob);
        assertTrue(visibleText(a), visibleText(a).contains("Bob\n1\nWishes\n2\nDrops\n"));
        assertEquals("1985-01-02|Sailor|Add Friend", text(a, R.id.edDate) + "|" + text(a, R.id.edBio) + "|" + text(a, R.id.btnAddFriend));

        int[] buttons = {R.id.wishes, R.id.drops, R.id.tvLists};
        for (int i = 0; i < 3; i++) {
            click(a, buttons[i]);
            Intent list = next(a);
            // The extra's default is the opposite of the expected value (i == 1 against i != 1),
            // so each click passes only if it set "isWish" explicitly: true for Wishes and Lists,
            // false for Drops.
            assertEquals("WishDropListActivity " + bob + (i != 1), opened(list) + list.getBooleanExtra("isWish", i == 1));
        }
        click(a, R.id.tvFriends);
        assertEquals("FriendsListActivity " + bob, opened(next(a)));
        click(a, R.id.tvMessage);
        assertEquals("ChatActivity " + bob, opened(next(a)));

        shadowOf(a).clickMenuItem(R.id.report);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) report.findViewById(R.id.custom)).getChildAt(0)).setText("Spam messages");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "User Reported successfully".equals(toast()));
        // The stub backend keeps its reports in a static field, read here by reflection; its
        // toString must show type, reporter, target and message.
        java.lang.reflect.Field reports = Class.forName("stubbackend.StubBackend$Store").getDeclaredField("reports");
        reports.setAccessible(true);
        assertTrue(reports.get(null).toString().contains("type=user, user_id=" + me + ", target=" + bob + ", message=Spam messages"));
    }

    @Test
    public void otherProfileLoadErrorClosesTheLoadingDialog() {
        me("Ann");
        String bob = user("Bob");
        // The target is deleted before his profile opens, so the load fails and the loading dialog
        // has to be dismissed.
        backend("delete_account", "user_id", bob);
        ProfileModel model = new ProfileModel();
        model.setUserId(bob);
        open(OtherProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class).putExtra("data", model));
        waitFor(() -> "User not found".equals(toast()));
        assertFalse("loading closed after the error", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void messageIsRefusedWhenBlockedEitherWay() {
        String me = me("Ann");
        String bob = user("Bob");
        String[][] blocks = {{me, bob, "You have blocked Bob"}, {bob, me, "You are blocked by Bob"}};
        for (String[] block : blocks) {
            // Each round first clears a block from this user to the other, so the block left by
            // the first round does not carry into the second.
            backend("block_unblock_user", "user_id", me, "blocked_user_id", bob, "action", "0");
            backend("block_unblock_user", "user_id", block[0], "blocked_user_id", block[1], "action", "1");
            OtherProfileActivity a = openProfile(bob);
            click(a, R.id.tvMessage);
            assertEquals(block[2], toast());
            // A refused message starts no chat activity.
            assertNull(next(a));
        }
    }

    @Test
    public void friendRequestSentIsSeenAsReceivedAndAccepted() {
        String bob = me("Bob");
        // The user signed up last is the one logged in, so the profile opened first is seen by
        // that user.
        String ann = me("Ann");
        OtherProfileActivity a = openProfile(bob);
        assertEquals("Add Friend", text(a, R.id.btnAddFriend));
        click(a, R.id.btnAddFriend);
        waitFor(() -> "Cancel Request".equals(text(a, R.id.btnAddFriend)));
        // The request is read from the receiver's side, who sees the state as a received request
        // ("3").
        assertEquals("3", profile(bob, ann).optString("is_friend"));

        // Logging in as the receiver and reopening the sender's profile shows the same request as
        // Accept, with a Reject button beside it.
        loginAs(bob);
        OtherProfileActivity b = openProfile(ann);
        assertEquals("Accept", text(b, R.id.btnAddFriend));
        assertEquals(View.VISIBLE, view(b, R.id.btnRejectFriend).getVisibility());
        click(b, R.id.btnAddFriend);
        waitFor(() -> "Un Friend".equals(text(b, R.id.btnAddFriend)));
        assertEquals(View.GONE, view(b, R.id.btnRejectFriend).getVisibility());
        assertEquals("1", profile(ann, bob).optString("is_friend"));
    }

    /** Cancel Request ("0"), Reject ("3") and Un Friend ("1") each lead to Add Friend ("4"), here and on the server. */
    @Test
    public void friendButtonTransitionsBackToAddFriend() {
        String ann = me("Ann");
        String bob = user("Bob");
        String[] shown = {"Cancel Request", "Accept", "Un Friend"};
        int[] press = {R.id.btnAddFriend, R.id.btnRejectFriend, R.id.btnAddFriend};
        for (int i = 0; i < 3; i++) {
            // Round 0 sends a request from the logged-in user, round 1 sends one to them, and
            // round 2 makes the two friends; each round ends at "4", so the next starts from no
            // relation.
            if (i == 2)
                befriend(bob, ann);
            else
                backend("add_friend", "sender_id", i == 0 ? ann : bob, "receiver_id", i == 0 ? bob : ann);
            OtherProfileActivity a = openProfile(bob);
            assertEquals(shown[i], text(a, R.id.btnAddFriend));
            click(a, press[i]);
            // The screen's own model is polled, because the label changes only after the server
            // replies.
            waitFor(() -> "4".equals(a.getOtherUserData().getIs_friend()));
            assertEquals("Add Friend", text(a, R.id.btnAddFriend));
            assertEquals(View.GONE, view(a, R.id.btnRejectFriend).getVisibility());
            // The button label is passed as the failure message, so a failing round names itself.
            assertEquals(shown[i], "4", profile(ann, bob).optString("is_friend"));
        }
    }

    private static void befriend(String a, String b) {
        backend("add_friend", "sender_id", a, "receiver_id", b);
        // The receiver accepts with action "1", so the two are friends in both directions.
        backend("accept_reject_friend", "user_id", b, "friend_id", a, "action", "1");
    }

    private static RecyclerView list(Activity a) {
        View container = a.findViewById(R.id.layoutContainer);
        // Returns null until the friends fragment is inflated, so waitFor can poll it without
        // throwing.
        return container == null ? null : (RecyclerView) container.findViewById(R.id.recyclerView);
    }

    private static RecyclerView rows(Activity a) {
        RecyclerView rv = list(a);
        // Rows are created only after measure and layout; a fixed 1080 by 4000 box is tall enough
        // to bind every row these tests expect.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    private static NavigationActivity openMyFriends() {
        NavigationActivity nav = open(NavigationActivity.class, null);
        // The menu callback is called directly, as the drawer would call it, without opening the
        // drawer.
        nav.onNavigationItemSelected(((NavigationView) view(nav, R.id.nav_view)).getMenu().findItem(R.id.nav_friends));
        waitFor(() -> list(nav) != null && list(nav).getAdapter() != null);
        return nav;
    }

    @Test
    public void friendsListsShowMineWithRequestsAndHisFriendsAndOpenProfiles() {
        String ann = me("Ann");
        String bob = user("Bob"), carl = user("Carl");
        befriend(ann, bob);
        befriend(bob, user("Dan"));
        backend("add_friend", "sender_id", carl, "receiver_id", ann);

        NavigationActivity nav = openMyFriends();
        RecyclerView mine = rows(nav);
        // The received request is listed first with its status line, then the one friend.
        assertEquals("Carl\nRequest Received\nBob\n", visibleText(mine));
        // Row 1 is the friend, so it shows the friend marker.
        assertEquals(View.VISIBLE, mine.getChildAt(1).findViewById(R.id.imgIsFriend).getVisibility());
        mine.getChildAt(1).performClick();
        assertEquals("OtherProfileActivity " + bob, opened(next(nav)));

        FriendsListActivity his = open(FriendsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsListActivity.class).putExtra("data", bob));
        // His list has exactly his two friends, the third user and the logged-in one.
        waitFor(() -> rows(his).getChildCount() == 2);
        RecyclerView list = rows(his);
        assertTrue(visibleText(list), visibleText(list).matches("Dan\\n.*\\nAnn\\n.*\\n"));
        list.getChildAt(1).performClick();
        // Row 1 is the logged-in user's own entry, and tapping it starts nothing.
        assertNull("my own row opens nothing", next(his));
    }

    @Test
    public void myFriendsListLoadsTenPerPage() {
        String ann = me("Ann");
        for (int i = 0; i < 12; i++)
            befriend(ann, user("F" + i));
        NavigationActivity nav = openMyFriends();
        // A full first page of 10 adds a loading row, giving 11 items.
        assertEquals("10 friends and the loading row", 11, list(nav).getAdapter().getItemCount());
        // Re-laying out reaches the loading row; page 2 brings 2 friends and, being short, leaves
        // no loading row: 12 in all.
        waitFor(() -> rows(nav).getAdapter().getItemCount() == 12);
        assertEquals(12, rows(nav).getChildCount());
        // Newest first: the last friend added, F11, heads the list and F0 ends it.
        assertTrue(visibleText(list(nav)).startsWith("F11\n") && visibleText(list(nav)).endsWith("F0\n"));
    }

    /** Ann has blocked B0..B(n-1); her blocked-users screen, newest first. */
    private static RecyclerView blockedList(int n) {
        String ann = me("Ann");
        for (int i = 0; i < n; i++)
            backend("block_unblock_user", "user_id", ann, "blocked_user_id", user("B" + i), "action", "1");
        RecyclerView rv = view(open(BlockUsersActivity.class, null), R.id.recyclerView);
        // The screen loads asynchronously; the wait ends once the first row is bound.
        waitFor(() -> rv.getChildCount() > 0);
        return rv;
    }

    private static RecyclerView laidOut(RecyclerView rv, int height) {
        // A small height binds only the rows that fit, so scrolling reuses their views.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
        return rv;
    }

    private static void unblockFirstRow(RecyclerView rv) {
        // Tapping a row opens a popup; its first item's handler is called directly.
        rv.getChildAt(0).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
    }

    @Test
    public void unblockRemovesTheTappedRowEvenAfterScrolling() {
        RecyclerView rv = blockedList(8);
        // At 130 px only the top rows are bound; the tapped row, B7, is unblocked.
        unblockFirstRow(laidOut(rv, 130)); // B7, then scroll on until its row is reused, before the reply
        // Scrolling to positions 3, 5 and 7 with a layout after each lets the tapped row's view be
        // reused before the reply arrives.
        for (int i = 3; i < 8; i += 2) {
            rv.scrollToPosition(i);
            laidOut(rv, 130);
        }
        // After the reply only B7 is gone, even though its view now shows another user.
        waitFor(() -> rv.getAdapter().getItemCount() == 7);
        rv.scrollToPosition(0);
        assertEquals("B6\nB5\nB4\nB3\nB2\nB1\nB0\n", visibleText(laidOut(rv, 4000)));
    }

    @Test
    public void nextBlockedPageAfterAnUnblockStillOffersMore() {
        RecyclerView rv = blockedList(21);
        // The first page holds B20 to B11.
        assertEquals("10 users and the loading row", 11, rv.getAdapter().getItemCount());
        unblockFirstRow(rv);
        // Removing the top row leaves 9 users and the loading row, 10 items in all.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        laidOut(rv, 4000); // reaches the loading row: page 2 holds 10 more
        waitFor(() -> rv.getAdapter().getItemCount() >= 19);
        // The 9 kept users plus the 10 from page 2 make 19; because page 2 was full, a loading row
        // follows, giving 20.
        assertEquals("19 users and the loading row", 20, rv.getAdapter().getItemCount());
    }
}
