/*
 * Helpers that drive the chat screens the way a user would. They open the home screen, the
 * drawer's Messages list and a chat from its row, find rows by their text, click unnamed buttons
 * by label, type and send, and deliver messaging-service pushes. say seeds messages through
 * backend and chatOf reads them back. Most helpers idle the main looper or poll with waitFor, so
 * callers see settled views.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Chatting.ChatActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase.MyFirebaseMessagingService;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import static org.robolectric.Shadows.shadowOf;

/** Screen helpers of the chat tests. */
abstract class ChatTestBase extends AppTestBase {
    /**
     * These are user ids from loggedIn and signUp, and me is the logged-in user.
     */
    String me, bob;

    /** Ann logged in, Bob has written to her. */
    void annAndBob() {
        me = loggedIn("Ann", "ann@example.com");
        bob = signUp("Bob", "bob@example.com");
        say(bob, me, "hello Ann");
    }

    static NavigationActivity home() {
        // setup runs the activity through create, start and resume, so its views exist and are on
        // screen.
        return Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    /** Opens the drawer's Messages screen and returns its list once loaded. */
    static RecyclerView messagesScreen(NavigationActivity home) {
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_messages));
        // The list exists and the progress bar has gone, so the first page has been bound.
        waitFor(() -> home.findViewById(R.id.recyclerView) != null
                && home.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        return home.findViewById(R.id.recyclerView);
    }

    /** Opens the chat through the user's row in the Messages screen. */
    static ChatActivity openChat(NavigationActivity home, String name) {
        row(messagesScreen(home), name).performClick();
        // Under Robolectric the row click only records the started intent, so the chat is built
        // from that intent to receive the same extras.
        Intent next = shadowOf(home).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        waitFor(() -> chat.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        return chat;
    }

    /** The shown row containing text, or null. */
    static View row(RecyclerView list, String text) {
        // Idling first applies pending adapter changes; only attached children are searched, so a
        // row that is scrolled off screen yields null.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    /** Clicks the view under root that shows exactly this text (the chat's unnamed buttons). */
    static void click(View root, String text) {
        // The whole tree is walked and every TextView whose text equals the label is clicked, not
        // just the first one.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) root.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
    }

    static void type(ChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.edComment)).setText(text);
        click(chat.getWindow().getDecorView(), "Send");
    }

    /** Delivers a push as the messaging service receives it. */
    static void push(String... extras) {
        Intent intent = new Intent();
        // Extras come as key/value pairs; an odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // startCommand hands the built intent to the service's onStartCommand, the same path a
        // received push takes in these tests.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void say(String from, String to, String msg) {
        // The sticker is empty, so this is a plain text message.
        backend("send_chat_msg", "sender_id", from, "receiver_id", to, "msg", msg, "sticker", "");
    }

    static JSONArray chatOf(String user, String other) {
        // Only page 1 is read; optJSONArray returns null if the answer has no data array.
        return backend("get_chat_messages", "user_id", user, "friend_id", other, "page", "1").optJSONArray("data");
    }
}
