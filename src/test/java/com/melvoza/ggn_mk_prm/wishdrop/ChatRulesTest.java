/*
 * Robolectric tests of the chat screen's rules: which pushes reach an open conversation, how an
 * unsent message is withdrawn when the server refuses it, paging by ten in the chat and
 * recent-chats lists, and reuse of the sticker cache. Each test seeds users and messages through
 * backend calls and opens screens with the ChatTestBase helpers. It then drives pushes, typing and
 * scrolling while waitFor polls for the asynchronous result. The fields me and bob must be set, by
 * annAndBob or directly, before any helper that reads them.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Chatting.ChatActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Chat.Stickers.StickerHelper;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ChatRulesTest extends ChatTestBase {

    @Test
    public void onlyTheOpenConversationTakesPushes() {
        annAndBob();
        String carl = signUp("Carl", "carl@example.com");
        say(carl, me, "from Carl");
        ChatActivity chat = openChat(home(), "Bob");
        RecyclerView list = chat.findViewById(R.id.recyclerList);
        // The message from carl belongs to another conversation, so the chat opened with bob must
        // not list it.
        assertNull(row(list, "from Carl"));

        // None of these three pushes comes from the open conversation's partner with a chat
        // message, so each must leave the list, the dialogs and the activity untouched.
        push("flag", "1", "chat_id", "7", "sender_id", carl, "message", "Carl again", "sticker", "");
        push("flag", "5", "user_id", carl, "msg", "Carl blocked you");
        push("flag", "5", "user_id", bob, "msg", "Bob unblocked you");
        // Still one row, the greeting from annAndBob, after all three pushes.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(chat.isFinishing());
        // Only a chat push whose sender_id is the open partner adds a row.
        push("flag", "1", "chat_id", "8", "sender_id", bob, "message", "Bob again", "sticker", "");
        assertNotNull(row(list, "Bob again"));
    }

    @Test
    public void aMessageTheServerRefusesIsTakenBack() {
        annAndBob();
        ChatActivity chat = openChat(home(), "Bob");
        RecyclerView list = chat.findViewById(R.id.recyclerList);
        // From here the server refuses messages from me to bob, so the next send fails only once
        // its answer arrives.
        backend("block_unblock_user", "user_id", bob, "blocked_user_id", me, "action", "1");

        type(chat, "still there?");
        // Two rows: the greeting plus the typed message, added before the server has answered.
        assertEquals("shown at once", 2, list.getAdapter().getItemCount());
        // The refused row is removed when the error comes back, leaving the greeting alone.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("You can not send messages to this user", ShadowToast.getTextOfLatestToast());
        assertNull(row(list, "still there?"));
        // The server still holds only the greeting, so the refused text was never stored.
        assertEquals(1, chatOf(me, bob).length());
    }

    @Test
    public void chatAndRecentChatsComeInPagesOfTen() {
        me = loggedIn("Ann", "ann@example.com");
        bob = signUp("Bob", "bob@example.com");
        // Ten extra senders plus bob make eleven conversations, one more than a page, so the
        // recent list needs a second page.
        for (int i = 1; i <= 10; i++) say(signUp(String.format("U%02d", i), "u" + i + "@example.com"), me, "hi");
        // Twenty-three messages split into pages of 10, 10 and 3, so the chat grows from 11 to 21
        // to 23 rows and the last page has no loading row.
        for (int i = 1; i <= 23; i++) say(bob, me, String.format("m%02d", i));
        NavigationActivity home = home();
        RecyclerView recent = messagesScreen(home);
        assertEquals("10 rows and the loading row", 11, recent.getAdapter().getItemCount());
        // Eleven conversations and no loading row; U01 wrote first of all and only appears with
        // page 2.
        loadMore(recent, 11);
        waitFor(() -> row(recent, "U01") != null);

        ChatActivity chat = openChat(home, "Bob");
        RecyclerView list = chat.findViewById(R.id.recyclerList);
        // Ten messages plus the loading row; the newest, m23, is already shown.
        assertEquals(11, list.getAdapter().getItemCount());
        assertNotNull(row(list, "m23"));
        loadMore(list, 21);
        loadMore(list, 23);
        // Scrolling to the end lays out both oldest rows, so their Y positions can be compared.
        list.scrollToPosition(22);
        assertTrue("oldest at the top", row(list, "m01").getY() < row(list, "m02").getY());
    }

    @Test
    public void olderPagesAfterASentMessageRepeatNothing() {
        me = loggedIn("Ann", "ann@example.com");
        bob = signUp("Bob", "bob@example.com");
        for (int i = 1; i <= 23; i++) say(bob, me, String.format("m%02d", i));
        ChatActivity chat = openChat(home(), "Bob");
        RecyclerView list = chat.findViewById(R.id.recyclerList);
        // The sent message becomes the server's newest, so every older page now starts one message
        // later than the client expects.
        type(chat, "hi Bob");
        waitFor(() -> "hi Bob".equals(chatOf(bob, me).getJSONObject(0).getString("message")));
        // Expected counts: 11 rows plus the sent one gives 12; page 2 brings m14 to m05, with m14
        // dropped as a repeat, so 12 + 9 = 21; page 3 brings m04 to m01, and the loading row goes,
        // so 21 + 4 − 1 = 24.
        loadMore(list, 21);                                   // m14 came again on page 2
        loadMore(list, 24);
    }

    /** Scrolls row by row to the far end of the list, where the loading row asks for the next page. */
    private static void loadMore(RecyclerView list, int rowsThen) {
        // The count is read once, before scrolling; idling after each step lets binding the last
        // row request the next page.
        for (int i = 0, n = list.getAdapter().getItemCount(); i < n; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The page arrives asynchronously, so the expected total is polled rather than read at
        // once.
        waitFor(() -> list.getAdapter().getItemCount() == rowsThen);
    }

    @Test
    public void anEmptyStickerCacheIsFilledForTheNextChat() {
        annAndBob();
        NavigationActivity home = home();
        ChatActivity chat = openChat(home, "Bob");
        // Pressing the unnamed Stickers button opens the panel while StickerHelper's cache is
        // still empty, so the stickers are fetched.
        click(chat.getWindow().getDecorView(), "Stickers");
        waitFor(() -> !StickerHelper.getInstance().getStickers(chat).isEmpty());
        waitFor(() -> stickers(chat).getAdapter() != null);                 // this chat's panel fills too
        assertEquals(StickerHelper.getInstance().getStickers(chat).size(), stickers(chat).getAdapter().getItemCount());

        chat.finish();
        ChatActivity again = openChat(home, "Bob");
        click(again.getWindow().getDecorView(), "Stickers");
        // There is no wait here: the second chat's panel must be filled at once from the cache the
        // first chat filled.
        assertEquals(StickerHelper.getInstance().getStickers(chat).size(), stickers(again).getAdapter().getItemCount());
    }

    private static RecyclerView stickers(ChatActivity chat) {
        // The search is scoped to layoutStickers to reach that panel's own recyclerView.
        return chat.findViewById(R.id.layoutStickers).findViewById(R.id.recyclerView);
    }
}
