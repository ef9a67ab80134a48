/*
 * Robolectric tests of the comments and likes screens for one wish. They cover opening the right
 * tab, posting and deleting comments and replies, paging by ten, keeping comment counts in step
 * across screens, and reloading the likes list on a push. Helpers such as wish and comment seed
 * data through backend calls. Screens are built with open so that closeScreens can tear them down
 * after each test, and follow builds whichever activity a screen has just started. Lists are
 * measured and laid out at a fixed size before rows are read, so their view holders exist.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.CommentLikeTab;
import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.CommentLikeTabActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.CommentsFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Comments.Reply.ReplyToCommentActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.CommentsLikes.Like.LikeListFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase.MyFirebaseMessagingService;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.OtherProfile.OtherProfileActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropListActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDrop.WishDropDetailsFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDropPagerActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsLikesTest extends AppTestBase {
    /**
     * The ids that comment, comments, replies and model read; they are set by annAndBobsBike or by
     * the test itself.
     */
    private String me, bob, bike;
    /**
     * Controllers of every screen built by open, newest first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes this test's screens, so they leave EventBus before the next test. */
    @After
    public void closeScreens() {
        // Because opened is newest first, screens started later are destroyed before the screens
        // that started them.
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent).setup();
        // Inserting at index 0 keeps the newest screen first, which
        // closedReplyScreenLeavesEventBus relies on when it removes index 0.
        opened.add(0, screen);
        return screen.get();
    }

    /** Ann is logged in; Bob owns the wish Bike. */
    private void annAndBobsBike() {
        me = loggedIn("Ann", "ann@example.com");
        bob = signUp("Bob", "bob@example.com");
        bike = wish(bob, "Bike");
    }

    private static String wish(String owner, String title) {
        // Returns the new wish_id from the data object; optString gives an empty string if the id
        // is absent.
        return backend("add_wish", "user_id", owner, "title", title, "description", "d", "imageurl", "",
                "shoppingurl", "", "price", "10", "type", "Web").optJSONObject("data").optString("wish_id");
    }

    private String comment(String user, String text) {
        // Every comment goes on bike, so bike must be set first.
        return backend("write_comment", "user_id", user, "wish_id", bike, "comment", text).optString("comment_id");
    }

    private JSONArray comments() {
        return backend("comments_list", "user_id", me, "wish_id", bike).optJSONArray("comments");
    }

    private JSONArray replies(String commentId) {
        return backend("reply_comments_list", "user_id", me, "comment_id", commentId).optJSONArray("replies");
    }

    /** Builds the activity the given one just started, checking its class. */
    private <A extends Activity> A follow(Activity from, Class<A> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The target class is checked before building, so a wrong navigation fails here with a
        // clear message instead of a later cast error.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    private WishDropModel model() {
        return new WishDropModel().parseJson(backend("get_single_wish", "wish_id", bike, "user_id", me)
                .optJSONObject("wish_detail"));
    }

    private CommentLikeTabActivity tabs(int tab) {
        // A plain activity acts as the caller, because start needs an activity to launch from.
        Activity host = open(Activity.class, null);
        // model() rereads the wish from the server, so its counts match the stored comments and
        // likes at this moment.
        CommentLikeTabActivity.start(host, tab, model());
        return follow(host, CommentLikeTabActivity.class);
    }

    private static View tab(CommentLikeTabActivity tabs, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of that type and fails the test if there
        // is none.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list, laid out on a phone-sized screen. */
    private static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // An exact 480 × 800 pass gives the list a size, so rows are bound and
        // findViewHolderForAdapterPosition has holders to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Scrolls the list to the row and returns it. */
    private static View row(View root, int id, int position) {
        // The list is laid out again after the scroll, so the target row is bound before its
        // holder is read; an unbound row would make itemView throw.
        list(root, id).scrollToPosition(position);
        return list(root, id).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(View root, int id) {
        RecyclerView.Adapter adapter = list(root, id).getAdapter();
        // -1 stands for a list that has no adapter yet, so a waitFor on a count keeps polling
        // instead of throwing.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Opens the replies of the only comment through its "Reply" label. */
    private ReplyToCommentActivity replyScreen(CommentLikeTabActivity tabs, View tab) {
        // Exactly one comment is required, so row 0 is the one whose reply label is clicked.
        waitFor(() -> rows(tab, R.id.recyclerList) == 1);
        row(tab, R.id.recyclerList, 0).findViewById(R.id.tvReplyCount).performClick();
        ReplyToCommentActivity reply = follow(tabs, ReplyToCommentActivity.class);
        // The reply screen has finished loading once its empty-list text shows.
        waitFor(() -> visibleText(reply).contains("No replies yet"));
        return reply;
    }

    private static void post(View root, String text) {
        ((EditText) root.findViewById(R.id.edComment)).setText(text);
        // The text is set before the click, because posting reads the field.
        root.findViewById(R.id.btnPostComment).performClick();
    }

    private static void chooseDelete() {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The first item is checked to be Delete before it is chosen; it is chosen through the
        // listener because Robolectric shows no real popup.
        assertEquals("Delete", menu.getMenu().getItem(0).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
    }

    @Test
    public void wishOpensCommentsOrLikesTab() {
        annAndBobsBike();
        // The pager reads its wishes from AppController, so the list is set before the pager
        // opens.
        AppController.getInstance().setWishDropList(new ArrayList<>(Collections.singletonList(model())));
        WishDropPagerActivity pager = open(WishDropPagerActivity.class, null);
        // This waits until the wish's page has been built inside the pager.
        waitFor(() -> pager.findViewById(R.id.tvLikeCount) != null);

        pager.findViewById(R.id.tvLikeCount).performClick();
        CommentLikeTabActivity likes = follow(pager, CommentLikeTabActivity.class);
        // The like count opens the tab on Likes, and the comment icon below opens it on Comments.
        assertEquals(CommentLikeTab.LIKE, ((ViewPager) likes.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(visibleText(likes).contains("Comments\nLikes"));

        pager.findViewById(R.id.imgComment).performClick();
        CommentLikeTabActivity comments = follow(pager, CommentLikeTabActivity.class);
        assertEquals(CommentLikeTab.COMMENT, ((ViewPager) comments.findViewById(R.id.viewPager)).getCurrentItem());
        View tab = tab(comments, CommentsFragment.class);
        // Bike has no comments yet, so the loaded tab shows its empty text.
        waitFor(() -> visibleText(tab).contains("No comments yet"));
    }

    @Test
    public void postAndDeleteCommentsNewestAtBottom() {
        annAndBobsBike();
        comment(bob, "older");
        comment(bob, "newer");
        View tab = tab(tabs(CommentLikeTab.COMMENT), CommentsFragment.class);
        waitFor(() -> rows(tab, R.id.recyclerList) == 2);
        // Row 0 is drawn below row 1 and holds the newer comment, so adapter position 0 is the
        // newest comment at the bottom of the screen.
        assertTrue(row(tab, R.id.recyclerList, 0).getY() > row(tab, R.id.recyclerList, 1).getY());
        assertTrue(visibleText(row(tab, R.id.recyclerList, 0)).contains("Bob newer"));

        // The spaces around the text are trimmed: the server stores exactly "mine".
        post(tab, "  mine ");
        waitFor(() -> visibleText(row(tab, R.id.recyclerList, 0)).contains("Ann mine"));
        assertEquals("mine", comments().optJSONObject(0).optString("comment"));
        // The input is cleared once the post succeeds.
        assertEquals("", ((EditText) tab.findViewById(R.id.edComment)).getText().toString());

        row(tab, R.id.recyclerList, 1).performLongClick();                 // Bob's: no menu
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        // Only the user's own comment opens the menu whose first item is Delete.
        row(tab, R.id.recyclerList, 0).performLongClick();
        chooseDelete();
        // Both the server and the list are back to the two comments written by bob.
        waitFor(() -> comments().length() == 2 && rows(tab, R.id.recyclerList) == 2);
        assertFalse(visibleText(tab).contains("mine"));
    }

    @Test
    public void commentCountFollowsOnListAndDetailsButNotOnError() {
        me = loggedIn("Ann", "ann@example.com");
        bob = signUp("Bob", "bob@example.com");
        // The owner's profile is parsed so that it can be passed as the data extra of
        // WishDropListActivity.
        ProfileModel owner = new ProfileModel().parseJson(backend("get_other_profile", "user_id", me,
                "other_user_id", bob).optJSONObject("data"));
        wish(bob, "Car");
        // Bike is added after Car; it is the row at position 0 below and the only wish with a
        // comment.
        bike = wish(bob, "Bike");
        comment(bob, "first");
        Activity lists = open(WishDropListActivity.class, new Intent().putExtra("data", owner).putExtra("isWish", true));
        waitFor(() -> rows(root(lists), R.id.recyclerView) == 2);
        row(root(lists), R.id.recyclerView, 0).performClick();
        WishDropPagerActivity pager = follow(lists, WishDropPagerActivity.class);
        // The pager's page for Bike shows its single comment as (1).
        waitFor(() -> visibleText(pager).contains("(1)"));
        pager.findViewById(R.id.tvCommentCount).performClick();
        View tab = tab(follow(pager, CommentLikeTabActivity.class), CommentsFragment.class);
        waitFor(() -> rows(tab, R.id.recyclerList) == 1);

        post(tab, "second");
        waitFor(() -> visibleText(tab).contains("Ann second"));
        // A successful post raises the count to (2) on the pager and on the list row that opened
        // it.
        assertEquals("(2)", ((TextView) pager.findViewById(R.id.tvCommentCount)).getText().toString());
        assertTrue(visibleText(row(root(lists), R.id.recyclerView, 0)).contains("(2)"));
        List<String> pages = new ArrayList<>();                           // the next page keeps its own wish
        for (Fragment f : pager.getSupportFragmentManager().getFragments())
            if (f instanceof WishDropDetailsFragment)
                pages.add(((WishDropDetailsFragment) f).getWishDropModel().getWishName()
                        + ((TextView) f.getView().findViewById(R.id.tvCommentCount)).getText());
        // Sorting makes the check independent of the order in which the fragment manager holds the
        // pages.
        Collections.sort(pages);
        assertEquals(Arrays.asList("Bike(2)", "Car(0)"), pages);

        backend("delete_wish", "wish_id", bike, "user_id", bob);         // so the next post fails
        post(tab, "third");
        waitFor(() -> "This item no longer exists".equals(ShadowToast.getTextOfLatestToast()));
        // The failed post keeps two rows, so "third" is not kept, and the pager count stays (2).
        assertEquals(2, rows(tab, R.id.recyclerList));
        assertFalse(visibleText(list(tab, R.id.recyclerList)).contains("third"));
        assertEquals("(2)", ((TextView) pager.findViewById(R.id.tvCommentCount)).getText().toString());
    }

    @Test
    public void deleteRemovesItsOwnRowAndTakesOneFromTheTotal() {
        annAndBobsBike();
        // There are twelve comments. The first page holds the ten newest, mine and c11 to c3, plus
        // the loading row, which gives the 11 rows below.
        for (int i = 1; i <= 11; i++) comment(bob, "c" + i);
        comment(me, "mine");
        Activity host = open(Activity.class, null);
        // The model is kept because the test later expects this same object's total to read 11.
        WishDropModel wish = model();
        CommentLikeTabActivity.start(host, CommentLikeTab.COMMENT, wish);
        View tab = tab(follow(host, CommentLikeTabActivity.class), CommentsFragment.class);
        waitFor(() -> rows(tab, R.id.recyclerList) == 11);
        row(tab, R.id.recyclerList, 0).performLongClick();
        chooseDelete();
        // The delete's answer must remove the deleted comment even though the long-pressed row is
        // no longer on screen.
        row(tab, R.id.recyclerList, 9);                                    // scrolled away before the answer
        waitFor(() -> rows(tab, R.id.recyclerList) == 10);
        // On the server, c11 is now the newest.
        assertEquals("c11", comments().optJSONObject(0).optString("comment"));
        // The total drops from 12 to 11.
        assertEquals("11", wish.getTotalComments());
        // Ten rows are left: c11 to c3 and the loading row, so c3 is at position 8.
        assertTrue(visibleText(row(tab, R.id.recyclerList, 8)).contains("Bob c3"));
        assertTrue(visibleText(row(tab, R.id.recyclerList, 0)).contains("Bob c11"));
    }

    @Test
    public void commentsPageByTen() {
        annAndBobsBike();
        for (int i = 1; i <= 23; i++) comment(bob, "c" + i);
        View tab = tab(tabs(CommentLikeTab.COMMENT), CommentsFragment.class);
        waitFor(() -> rows(tab, R.id.recyclerList) == 11);                // 10 and the loading row
        // The newest comment, c23, is at position 0.
        assertTrue(visibleText(row(tab, R.id.recyclerList, 0)).contains("Bob c23"));
        row(tab, R.id.recyclerList, 10);                                   // scrolling up to it loads page 2
        // Twenty comments plus the loading row.
        waitFor(() -> rows(tab, R.id.recyclerList) == 21);
        for (int p = 11; p <= 20; p++) row(tab, R.id.recyclerList, p);    // on up, row by row
        waitFor(() -> rows(tab, R.id.recyclerList) == 23);                // page 3: 3, no loading row
        // Positions 0 to 22 hold c23 down to c1, so the oldest is last.
        assertTrue(visibleText(row(tab, R.id.recyclerList, 22)).contains("Bob c1"));
    }

    @Test
    public void replyToCommentAndDeleteIt() {
        annAndBobsBike();
        String question = comment(bob, "question");
        CommentLikeTabActivity tabs = tabs(CommentLikeTab.COMMENT);
        View tab = tab(tabs, CommentsFragment.class);
        ReplyToCommentActivity reply = replyScreen(tabs, tab);
        assertTrue(visibleText(reply).contains("Bob question"));

        post(root(reply), "answer");
        // The reply row is added before the server answers, and the button stays disabled until
        // that answer arrives.
        assertEquals(1, rows(root(reply), R.id.recyclerList));                // shown at once
        assertFalse(reply.findViewById(R.id.btnPostComment).isEnabled());
        waitFor(() -> reply.findViewById(R.id.btnPostComment).isEnabled());
        assertEquals("answer", replies(question).optJSONObject(0).optString("comment_reply"));
        // After the reply, the comments tab reloads and shows the reply count on the comment.
        waitFor(() -> visibleText(tab).contains("1 Replies"));              // the comments tab reloaded
        View preview = row(tab, R.id.recyclerList, 0);
        // Clicking the count expands the comment's preview, which shows the posted answer.
        preview.findViewById(R.id.tvReplyCount).performClick();
        assertTrue(visibleText(preview).contains("Ann answer"));

        row(root(reply), R.id.recyclerList, 0).performLongClick();
        chooseDelete();
        // The server's reply list is empty and the tab's label is back to "Reply" with no count.
        waitFor(() -> replies(question).length() == 0 && visibleText(tab).contains("Reply\n"));
        assertEquals(0, rows(root(reply), R.id.recyclerList));
    }

    @Test
    public void closedReplyScreenLeavesEventBus() {
        annAndBobsBike();
        comment(bob, "question");
        CommentLikeTabActivity tabs = tabs(CommentLikeTab.COMMENT);
        ReplyToCommentActivity reply = replyScreen(tabs, tab(tabs, CommentsFragment.class));
        // The reply screen is taken out of opened and destroyed here, so closeScreens does not
        // destroy it a second time.
        opened.remove(0).pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(reply));
    }

    @Test
    public void replyRemovedWhenPostingFails() {
        annAndBobsBike();
        String question = comment(bob, "question");
        CommentLikeTabActivity tabs = tabs(CommentLikeTab.COMMENT);
        ReplyToCommentActivity reply = replyScreen(tabs, tab(tabs, CommentsFragment.class));

        // The comment is deleted on the server, so the reply posted next is refused.
        backend("delete_comment", "comment_id", question);
        post(root(reply), "answer");
        // The reply row shows at once, then goes when the refusal arrives.
        assertEquals(1, rows(root(reply), R.id.recyclerList));
        waitFor(() -> "Comment not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(root(reply), R.id.recyclerList));
        assertTrue(visibleText(reply).contains("No replies yet"));
        assertTrue(reply.findViewById(R.id.btnPostComment).isEnabled());
    }

    @Test
    public void likesListScrollsWhileALikePushReloadsIt() {
        me = loggedIn("Ann", "ann@example.com");
        bike = wish(me, "Bike");
        // Twelve likers: the first page shows ten of them plus the loading row.
        for (int i = 1; i <= 12; i++) backend("like_unlike_wish", "wish_id", bike, "user_id", signUp("U" + i, "u" + i + "@x.com"));
        View tab = tab(tabs(CommentLikeTab.LIKE), LikeListFragment.class);
        waitFor(() -> rows(tab, R.id.recyclerView) == 11);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // At 200 pixels high only a few rows show, so the scroll below has room to move.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 200);                                        // a few rows show
        // The push starts a reload of the likes list, and the test does not wait for its answer.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("flag", "3")
                .putExtra("msg", "U13 liked your wish Bike").putExtra("user_id", "x").putExtra("wish_id", bike))
                .create().startCommand(0, 1);
        list.scrollBy(0, 300);                                              // before the reload's answer
        // Twelve rows: all twelve likers and no loading row.
        waitFor(() -> rows(tab, R.id.recyclerView) == 12);                // all of them, in two pages
    }

    @Test
    public void likesListOpensProfilesAndFollowsLikePushes() {
        me = loggedIn("Ann", "ann@example.com");
        bike = wish(me, "Bike");
        backend("like_unlike_wish", "wish_id", bike, "user_id", signUp("Bob", "bob@example.com"));
        CommentLikeTabActivity tabs = tabs(CommentLikeTab.LIKE);
        View tab = tab(tabs, LikeListFragment.class);
        waitFor(() -> rows(tab, R.id.recyclerView) == 1);
        assertTrue(visibleText(row(tab, R.id.recyclerView, 0)).contains("Bob"));
        // Clicking a liker's row starts that user's profile.
        row(tab, R.id.recyclerView, 0).performClick();
        assertEquals(OtherProfileActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        String cid = signUp("Cid", "cid@example.com");                   // Cid likes it; the push arrives
        backend("like_unlike_wish", "wish_id", bike, "user_id", cid);
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("flag", "3")
                .putExtra("msg", "Cid liked your wish Bike").putExtra("user_id", cid).putExtra("wish_id", bike))
                .create().startCommand(0, 1);
        // The list reloads after the push and the new liker is at the top.
        waitFor(() -> rows(tab, R.id.recyclerView) == 2);
        assertTrue(visibleText(row(tab, R.id.recyclerView, 0)).contains("Cid"));
    }
}
