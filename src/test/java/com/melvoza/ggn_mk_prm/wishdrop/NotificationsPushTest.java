/*
 * Simulates push messages by starting MyFirebaseMessagingService with an Intent whose extras are
 * the payload, then checks SharedPrefHelper badge counters, posted system notifications and how
 * open screens react. Tests seed data through backend calls, open screens through open() so
 * closeScreens can take each to destroyed, and push() idles the main looper so posted UI work has
 * run before the assertions. The "flag" extra selects the handling: these tests use 1 chat, 2
 * friends, 3 like, 4 comment, 5 block, 25 account removal, and 6, 9, 17 and 22 for the
 * notification list. The notifications these tests read back are looked up under ids equal to the
 * push's flag.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Chatting.ChatActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.CommentLikeTab;
import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.CommentLikeTabActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase.MyFirebaseMessagingService;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Notification.NotificationsActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.OtherProfile.OtherProfileActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Splash.SplashActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDropPagerActivity;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsPushTest extends AppTestBase {
    /**
     * Every controller opened in a test, so none stays resumed once the test ends.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // Controllers are torn down in opening order through pause, stop and destroy.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume; a null intent gives the activity Robolectric's
        // default launch Intent.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Delivers a push as the messaging service receives it: an Intent whose extras are the payload. */
    private static void push(String... payload) {
        Intent intent = new Intent(app(), MyFirebaseMessagingService.class);
        // Payload alternates key and value: ("flag", "6") becomes extra flag=6. An odd count
        // throws ArrayIndexOutOfBoundsException, and zero entries give an Intent with no extras.
        for (int i = 0; i < payload.length; i += 2) intent.putExtra(payload[i], payload[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // idle() runs tasks already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String wish(String owner, String title) {
        // Adds a wish with empty text fields, price 0 and type 1, and returns the wish_id from the
        // response's data object.
        return backend("add_wish", "user_id", owner, "title", title, "description", "", "imageurl", "",
                "shoppingurl", "", "price", "0", "type", "1").optJSONObject("data").optString("wish_id");
    }

    private static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, so a row scrolled off screen is not found; the
        // failure message dumps the whole visible list.
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row with " + text + " in:\n" + visibleText(list));
    }

    private static SharedPrefHelper prefs() {
        return new SharedPrefHelper(app());
    }

    @Test
    public void bellOpensNotificationsWhoseRowsOpenTheWishAndTheUser() {
        String ann = loggedIn("Ann", "ann@example.com");
        String bob = signUp("Bob", "bob@example.com");
        String bike = wish(ann, "Red bike");
        backend("like_unlike_wish", "wish_id", bike, "user_id", bob);
        backend("add_friend", "sender_id", bob, "receiver_id", ann);
        push("flag", "6", "msg", "Bob added your wish to their wishes", "user_id", bob);
        // One flag 6 push raises the notification badge to 1.
        assertEquals(1, prefs().getBadgeCountNotification());

        NavigationActivity home = open(NavigationActivity.class, null);
        shadowOf(home).clickMenuItem(R.id.notification);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), next.getComponent().getClassName());
        NotificationsActivity screen = open(NotificationsActivity.class, next);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The list shows two rows, the like and the friend request recorded by the backend.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("opening resets the badge", 0, prefs().getBadgeCountNotification());
        View like = row(list, "Bob liked your wish Red bike");
        // The like row shows today's date as day, English month abbreviation and year followed by
        // a comma and space.
        assertTrue(visibleText(like).contains(new SimpleDateFormat("dd MMM yyyy, ", Locale.ENGLISH).format(new Date())));
        // A friend request row has no wish, so its post image is hidden.
        assertEquals(View.GONE, row(list, "Bob sent you a friend request").findViewById(R.id.imgPost).getVisibility());

        like.findViewById(R.id.imgPost).performClick();
        assertEquals(WishDropPagerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Before the pager starts, the clicked wish is placed at index 0 of AppController's wish
        // list.
        assertEquals(bike, AppController.getInstance().getWishDropList().get(0).getWishId());
        like.findViewById(R.id.imgProfilePic).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the liker as a ProfileModel parcelable under "data".
        assertEquals(bob, ((ProfileModel) profile.getParcelableExtra("data")).getUserId());
    }

    @Test
    public void listPagesByTenAndLeavesOutWhatPredatesSignUp() throws Exception {
        String ann = loggedIn("Ann", "ann@example.com");
        String bob = signUp("Bob", "bob@example.com");
        backend("add_friend", "sender_id", bob, "receiver_id", ann);
        // The date format has whole-second precision, so waiting over a second guarantees the
        // friend request is strictly older than the create_date written next.
        Thread.sleep(1100);
        JSONObject me = backend("login", "email", "ann@example.com", "password", "secret1").optJSONObject("data");
        // Overwrites Ann's create_date with the current time, making her sign-up later than Bob's
        // friend request.
        me.put("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        SharedPrefHelper.parseUserDetailsJson(prefs(), me.toString());
        // Eleven likes, one more than a page, so a second page must load.
        for (int i = 1; i <= 11; i++)
            backend("like_unlike_wish", "wish_id", wish(ann, "Wish " + i), "user_id", bob);

        NotificationsActivity screen = open(NotificationsActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        // First page: 10 notifications plus the loading row gives 11 items.
        assertEquals("10 rows and the loading row", 11, list.getAdapter().getItemCount());
        list.scrollToPosition(10);
        // Scrolling to position 10, the loading row, fetches the second page; the count stays 11
        // because the loading row is replaced by the eleventh item. The trailing newline keeps
        // "Wish 10" and "Wish 11" from matching "Wish 1".
        waitFor(() -> list.getAdapter().getItemCount() == 11 && visibleText(list).contains("Wish 1\n"));
        // The friend request predates create_date, so it never appears on either page.
        assertFalse(visibleText(list).contains("friend request"));
    }

    @Test
    public void chatPushReachesTheOpenChatAndShowsANotification() {
        String ann = loggedIn("Ann", "ann@example.com");
        String bob = signUp("Bob", "bob@example.com");
        // Bob's profile as Ann sees it, passed to ChatActivity as the chat partner.
        ProfileModel other = new ProfileModel().parseJson(backend("get_other_profile", "user_id", ann,
                "other_user_id", bob).optJSONObject("data"));
        ChatActivity chat = open(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("data", other));
        // Waits for the chat's initial load to finish so the pushed message lands on a settled
        // screen.
        waitFor(() -> chat.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        String chatId = backend("send_chat_msg", "sender_id", bob, "receiver_id", ann, "msg", "Hi Ann", "sticker", "")
                .optString("chat_id");

        // A flag 1 payload carries the chat id, sender, message text and an empty sticker.
        push("flag", "1", "msg", "New message", "chat_id", chatId, "sender_id", bob, "message", "Hi Ann", "sticker", "");
        assertTrue(visibleText(chat.findViewById(R.id.recyclerList)).contains("Hi Ann"));
        assertEquals(1, prefs().getBadgeCountMessage());
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The notification text is a fixed phrase, not the message content.
        assertEquals("You have new unread message.", shadowOf(shown).getContentText());

        backend("block_unblock_user", "user_id", bob, "blocked_user_id", ann, "action", "1");
        push("flag", "5", "msg", "Bob blocked you", "user_id", bob);
        // A flag 5 push after the block must raise a dialog on the open chat saying the user is
        // blocked.
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You are blocked."));
    }

    @Test
    public void pushFlagsReachTheOpenScreens() {
        String ann = loggedIn("Ann", "ann@example.com");
        String bob = signUp("Bob", "bob@example.com");
        JSONObject data = backend("get_single_wish", "wish_id", wish(ann, "Red bike"), "user_id", ann).optJSONObject("wish_detail");
        WishDropModel bike = new WishDropModel().parseJson(data);
        // A bare Activity serves only as the launcher for CommentLikeTabActivity.start; its queued
        // Intent opens the real screen.
        Activity from = open(Activity.class, null);
        CommentLikeTabActivity.start(from, CommentLikeTab.LIKE, bike);
        Activity tabs = open(CommentLikeTabActivity.class, shadowOf(from).getNextStartedActivity());
        // The like tab starts empty.
        waitFor(() -> visibleText(tabs).contains("Nothing to show yet"));

        backend("like_unlike_wish", "wish_id", bike.getWishId(), "user_id", bob);
        push("flag", "3", "msg", "Bob liked your wish Red bike", "user_id", bob, "wish_id", bike.getWishId());
        // A flag 3 push makes the open like tab reload and show Bob.
        waitFor(() -> visibleText(tabs).contains("Bob"));
        backend("write_comment", "wish_id", bike.getWishId(), "user_id", bob, "comment", "Nice one");
        push("flag", "4", "msg", "Bob commented on your wish Red bike", "user_id", bob, "wish_id", bike.getWishId());
        // A flag 4 push makes the tabs show the new comment.
        waitFor(() -> visibleText(tabs).contains("Nice one"));

        prefs().setNotificatioSound(false);
        // Flag 25 logs the user out; it is sent with the sound setting off.
        push("flag", "25", "msg", "Your account was removed");
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getUserid());
        ShadowNotificationManager shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // Notifications posted before the logout, under ids 4 and 3, remain.
        assertEquals("Bob commented on your wish Red bike", shadowOf(shown.getNotification(4)).getContentText());
        assertNotNull(shown.getNotification(3));
        // With the sound setting off, the flag 25 notification is never posted.
        assertNull("sound setting off: none shown", shown.getNotification(25));
    }

    private static String badge(NavigationActivity home, int item) {
        View badge = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item).getActionView();
        // Returns the drawer item's action view text, or "hidden" when that view is not visible.
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "hidden";
    }

    private static int bell(NavigationActivity home) {
        // Idles first so any already posted toolbar menu rebuild has run before the icon is read.
        shadowOf(Looper.getMainLooper()).idle();
        Drawable icon = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.notification).getIcon();
        // The resource the drawable was created from tells which bell icon is shown.
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void drawerBadgesFollowPushesAndResetWhenOpened() {
        loggedIn("Ann", "ann@example.com");
        String bob = signUp("Bob", "bob@example.com");
        NavigationActivity home = open(NavigationActivity.class, null);
        // With no pushes the bell shows ic_no_notification.
        assertEquals(R.mipmap.ic_no_notification, bell(home));
        push("flag", "1", "msg", "New message", "chat_id", "1", "sender_id", bob, "message", "Hi", "sticker", "");
        push("flag", "2", "msg", "Bob sent you a friend request", "user_id", bob);
        push("flag", "4", "msg", "Bob commented on your wish", "user_id", bob, "wish_id", "99");
        push("flag", "3", "msg", "Bob liked your wish", "user_id", bob, "wish_id", "99");
        assertEquals("1", badge(home, R.id.nav_messages));
        assertEquals("1", badge(home, R.id.nav_friends));
        // The lists badge counts both the comment and the like, so it reads 2.
        assertEquals("2", badge(home, R.id.nav_lists));
        assertEquals(R.mipmap.ic_notification, bell(home));

        NavigationView nav = home.findViewById(R.id.nav_view);
        for (int item : new int[]{R.id.nav_messages, R.id.nav_friends, R.id.nav_lists}) {
            // Selecting a drawer item hides its badge.
            nav.getMenu().performIdentifierAction(item, 0);
            assertEquals("hidden", badge(home, item));
        }
        // With all three items opened the drawer total is 0.
        assertEquals(0, prefs().getbadgeCount());
        // Resetting drawer badges leaves the bell raised.
        assertEquals(R.mipmap.ic_notification, bell(home));
    }

    @Test
    public void friendPushesCountUpAndDownAndOtherFlagsRaiseTheBell() {
        loggedIn("Ann", "ann@example.com");
        push("flag", "2", "msg", "Bob sent you a friend request", "user_id", "7");
        push("flag", "2", "msg", "Cy accepted your friend request", "user_id", "8");
        // A request and an acceptance count the friends badge up to 2.
        assertEquals(2, prefs().getBadgeCountFriends());
        push("flag", "2", "msg", "Bob cancelled his friend request", "user_id", "7");
        push("flag", "2", "msg", "Cy removed you", "user_id", "8");
        push("flag", "2", "msg", "Cy removed you", "user_id", "8");
        // Three counting-down pushes against a count of 2 must stop at zero.
        assertEquals("never below zero", 0, prefs().getBadgeCountFriends());
        // The five friend pushes leave the bell count at 2.
        assertEquals(2, prefs().getBadgeCountNotification());
        push("flag", "6", "msg", "Bob added your wish to their wishes");
        push("flag", "9", "msg", "Bob dropped a wish near you");
        push("flag", "17", "msg", "Something new");
        push("flag", "22", "msg", "A wish was deleted");
        // Flags 6, 9, 17 and 22 bring the bell count to 5.
        assertEquals(5, prefs().getBadgeCountNotification());
        // None of these pushes changes the drawer total.
        assertEquals(0, prefs().getbadgeCount());
    }

    /** An intent without a flag, or with no extras at all (as a token or deleted-messages intent), is passed over. */
    @Test
    public void pushWithoutFlagOrExtrasIsPassedOver() {
        loggedIn("Ann", "ann@example.com");
        // An Intent with no extras at all.
        push();
        // Extras present but no flag.
        push("msg", "Hello from the console");
        push("flag", "6", "msg", "Bob added your wish to their wishes");
        // Only the flagged push counts, so the badge is 1.
        assertEquals(1, prefs().getBadgeCountNotification());
    }
}
