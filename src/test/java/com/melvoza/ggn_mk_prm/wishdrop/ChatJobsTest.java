/*
 * Exercises the chat features end to end on top of ChatTestBase: the recent-chats list, sending
 * and receiving in a conversation, stickers fetched at launch, clearing, and blocking from the
 * chat, from a push and from settings. Each test arranges messages and blocks on the backend
 * first. It then opens screens and checks both what they show and, through chatOf and blockList,
 * what the backend now holds.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BlockedUser.BlockUsersActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Chatting.ChatActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Stickers.StickerHelper;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Splash.SplashActivity;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.DateHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ChatJobsTest extends ChatTestBase {

    @Test
    public void recentChatsShowOneRowPerPersonAndOpenTheChat() throws Exception {
        annAndBob();
        String carl = signUp("Carl", "carl@example.com");
        // Sent with only a sticker path, so this conversation's last message is a sticker and its
        // row must say Sticker instead of any earlier text.
        backend("send_chat_msg", "sender_id", me, "receiver_id", bob, "msg", "", "sticker", "stickers/1.png");
        say(carl, me, "hey");
        // The third user blocks the other side of that conversation after messaging, so the row
        // stays listed but opening it is refused with a toast.
        backend("block_unblock_user", "user_id", carl, "blocked_user_id", me, "action", "1");
        // The date of the backend's second entry, formatted by DateHelper, is what the sticker
        // conversation's row must show.
        String date = backend("get_user_chat_list", "user_id", me, "page", "1").getJSONArray("data")
                .getJSONObject(1).getString("date");

        NavigationActivity home = home();
        RecyclerView list = messagesScreen(home);
        // Two rows for two people, however many messages each conversation holds.
        assertEquals(2, list.getAdapter().getItemCount());
        String bobRow = visibleText(row(list, "Bob"));
        assertTrue(bobRow, bobRow.contains("Sticker") && bobRow.contains(DateHelper.getInstance().getDateForChat(date)));
        assertFalse(bobRow.contains("hello Ann"));

        row(list, "Carl").performClick();
        assertEquals("You are blocked by Carl", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        row(list, "Bob").performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatShowsTheConversationSendsAndReceives() throws Exception {
        annAndBob();
        ChatActivity chat = openChat(home(), "Bob");
        RecyclerView list = chat.findViewById(R.id.recyclerList);
        View theirs = row(list, "hello Ann");

        type(chat, "hi Bob");
        assertEquals("", ((TextView) chat.findViewById(R.id.edComment)).getText().toString());
        assertEquals("shown at once", 2, list.getAdapter().getItemCount());
        // Waits for the send to reach the backend: the receiving side's copy then holds the
        // earlier message and this one, newest at index 0.
        waitFor(() -> chatOf(bob, me).length() == 2);
        assertEquals("hi Bob", chatOf(bob, me).getJSONObject(0).getString("message"));
        View mine = row(list, "hi Bob");
        // x reads the message text's screen position, not the row's, so the side of the bubble is
        // what gets compared.
        assertTrue("mine on the right", x(mine) > x(theirs));
        assertTrue("newest at the bottom", mine.getY() > theirs.getY());

        // Stored on the backend and then pushed with flag 1; the row must appear in the open chat
        // without any further waiting.
        say(bob, me, "how are you");
        push("flag", "1", "chat_id", "9", "sender_id", bob, "message", "how are you", "sticker", "");
        assertNotNull(row(list, "how are you"));
    }

    private static int x(View row) {
        int[] xy = new int[2];
        row.findViewById(R.id.tvMessage).getLocationOnScreen(xy);
        return xy[0];
    }

    @Test
    public void stickerFetchedAtLaunchIsSentFromTheChat() throws Exception {
        annAndBob();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen loads the sticker set and the chat's panel reads it from
        // StickerHelper, so this wait must finish before the chat opens.
        waitFor(() -> !StickerHelper.getInstance().getStickers(splash).isEmpty());

        ChatActivity chat = openChat(home(), "Bob");
        click(chat.getWindow().getDecorView(), "Stickers");
        View panel = chat.findViewById(R.id.layoutStickers);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView stickers = panel.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        stickers.getChildAt(0).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Two messages in the sending side's copy, with the sticker newest at index 0.
        waitFor(() -> chatOf(me, bob).length() == 2);
        assertEquals("stickers/1.png", chatOf(me, bob).getJSONObject(0).getString("sticker"));
        RecyclerView list = chat.findViewById(R.id.recyclerList);
        // Position 0 of the chat list is expected to be the sticker just sent, shown as an image
        // with its text hidden.
        View mine = ((LinearLayoutManager) list.getLayoutManager()).findViewByPosition(0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.imgSticker).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tvMessage).getVisibility());
    }

    @Test
    public void clearEmptiesTheChatAndItsRecentRow() {
        annAndBob();
        // A message stored before the chat opens, so there is something to clear.
        say(me, bob, "hi Bob");
        NavigationActivity home = home();
        ChatActivity chat = openChat(home, "Bob");
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.clear));
        // Clearing must empty three places: the backend's copy, the open chat and the recent-chats
        // row on the home screen, which then shows its no-data text.
        waitFor(() -> chatOf(me, bob).length() == 0);
        RecyclerView list = chat.findViewById(R.id.recyclerList);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        RecyclerView recent = home.findViewById(R.id.recyclerView);
        waitFor(() -> recent.getAdapter().getItemCount() == 0
                && home.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals("Bob keeps his copy", 2, chatOf(bob, me).length());
    }

    @Test
    public void blockClosesTheChatAndSettingsUnblocks() {
        annAndBob();
        NavigationActivity home = home();
        ChatActivity chat = openChat(home, "Bob");
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.block));
        waitFor(chat::isFinishing);
        assertEquals("User blocked", ShadowToast.getTextOfLatestToast());
        assertEquals(1, blockList().length());
        // The recent row stays after blocking; tapping it now shows a toast instead of opening the
        // chat.
        waitFor(() -> row(home.findViewById(R.id.recyclerView), "Bob") != null);
        row(home.findViewById(R.id.recyclerView), "Bob").performClick();
        assertEquals("You have blocked Bob", ShadowToast.getTextOfLatestToast());

        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_settings));
        // Runs the drawer selection's queued work so the settings view with tvBlockedUsers is
        // present in the home screen.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.tvBlockedUsers).performClick();
        // Built from the intent that the settings tap started, so it opens with whatever extras
        // that intent carries.
        BlockUsersActivity blocked = Robolectric.buildActivity(BlockUsersActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = blocked.findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "Bob") != null);
        row(list, "Bob").performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Un Block", menu.getMenu().getItem(0).getTitle().toString());
        // Calls the popup's click listener directly with its first item, as a tap on Un Block
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        waitFor(() -> blocked.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, blockList().length());
    }

    private org.json.JSONArray blockList() {
        // Reads the users array of the first page; a reply without it gives null, and the caller's
        // length() then throws.
        return backend("get_block_users", "user_id", me, "page", "1").optJSONArray("users");
    }

    @Test
    public void blockPushClosesTheOpenChat() {
        annAndBob();
        ChatActivity chat = openChat(home(), "Bob");
        // The block is stored first, then announced by a flag 5 push; the open chat must answer
        // with a dialog, and confirming it finishes the chat.
        backend("block_unblock_user", "user_id", bob, "blocked_user_id", me, "action", "1");
        push("flag", "5", "user_id", bob, "msg", "Bob blocked you");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You are blocked.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(chat::isFinishing);
    }
}
