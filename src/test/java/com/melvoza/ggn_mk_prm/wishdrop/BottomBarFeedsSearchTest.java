/*
 * Checks the bottom bar's navigation, the two feed lists with their paging, and the three-way
 * search, each against data arranged through the backend. Helpers find a screen's RecyclerViews in
 * layout order and lay them out on a fixed area so their rows are bound. rows returns -1 until an
 * adapter is set, which lets waitFor tell an empty list from one that has not loaded. started
 * takes the next started intent off the activity, so each call sees only what was started since
 * the last call.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.Drop.DropWishActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Feeds.FeedsActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.Search.SearchActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.OtherProfile.OtherProfileActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping.ShoppingSearchActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDropPagerActivity;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BottomBarFeedsSearchTest extends AppTestBase {

    private static String started(Activity activity) {
        // Throws a NullPointerException if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The RecyclerViews of a screen, in layout order, laid out so their rows exist. */
    private static List<RecyclerView> lists(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView) {
            // A fixed 480 by 4000 px layout makes the list create and bind rows for as much as
            // fits, regardless of the test window's size.
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 4000);
            // The search stops at a RecyclerView, so lists nested in its rows are never counted
            // and the indices stay stable.
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static RecyclerView list(Activity activity, int index) {
        // Walks and re-lays out the whole tree on every call, so each read sees the adapter's
        // current rows.
        return lists(activity.getWindow().getDecorView(), new ArrayList<RecyclerView>()).get(index);
    }

    private static int rows(Activity activity, int index) {
        RecyclerView.Adapter adapter = list(activity, index).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    @Test
    public void bottomBarOpensFeedsSearchDropAndShop() {
        loggedIn("Ann", "ann@example.com");
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        home.findViewById(R.id.btnFeeds).performClick();
        assertEquals(FeedsActivity.class.getName(), started(home));
        home.findViewById(R.id.btnSearch).performClick();
        assertEquals(SearchActivity.class.getName(), started(home));
        home.findViewById(R.id.btnDrop).performClick();
        assertEquals(DropWishActivity.class.getName(), started(home));
        home.findViewById(R.id.btnAddWish).performClick();
        assertEquals(ShoppingSearchActivity.class.getName(), started(home));
    }

    @Test
    public void feedsShowMineAndFriendsOrAllPublicAndPageByTen() {
        String me = loggedIn("Ann", "ann@example.com");
        String friend = signUp("Bob", "bob@example.com");
        String stranger = signUp("Cid", "cid@example.com");
        // The logged-in user's request, accepted from the friend's side with action 1, makes the
        // two friends before the feed loads.
        backend("add_friend", "sender_id", me, "receiver_id", friend);
        backend("accept_reject_friend", "user_id", friend, "friend_id", me, "action", "1");
        backend("add_wish", "user_id", friend, "title", "Bike", "description", "red", "imageurl", "",
                "shoppingurl", "", "price", "10", "type", "Web");
        // Eleven drops by a user who is not a friend; they must stay out of my feeds but appear in
        // all feeds.
        for (int i = 0; i < 11; i++)
            backend("add_drop", "user_id", stranger, "wish_name", "Drop " + i, "description", "d", "tags", "",
                    "shown_to", "2", "latitude", "1", "longitude", "2", "location", "Here");

        final FeedsActivity feeds = Robolectric.buildActivity(FeedsActivity.class).setup().get();
        // Waits for both adapters to be set, since rows is -1 before that; the later all-feeds
        // wait ends at 12, which a first page of 10 plus its loading row (11) cannot reach, and a
        // loading row left after page 2 would make 13.
        waitFor(() -> rows(feeds, 0) >= 0 && rows(feeds, 1) >= 0);
        assertEquals("my feeds: my friend's wish only", 1, rows(feeds, 0));
        assertTrue(visibleText(list(feeds, 0)).contains("Bike"));
        // all feeds: 12 public items; a first page of 10 plus the loading row, whose binding loads page 2
        waitFor(() -> rows(feeds, 1) == 12);

        // Tapping the friend's wish image opens the pager, and AppController's shared wish drop
        // list is expected to start with that wish.
        list(feeds, 0).findViewById(R.id.imgWish).performClick();
        assertEquals(WishDropPagerActivity.class.getName(), started(feeds));
        assertEquals("Bike", AppController.getInstance().getWishDropList().get(0).getWishName());
    }

    @Test
    public void searchFindsUsersTagsAndPlacesAndAnEmptyQueryRepeats() {
        String me = loggedIn("Ann", "ann@example.com");
        String bob = signUp("Bob", "bob@example.com");
        // The other user sends the request, which makes the logged-in user its receiver, and the
        // user result then reads Request Received.
        backend("add_friend", "sender_id", bob, "receiver_id", me);
        backend("add_drop", "user_id", bob, "wish_name", "Lamp", "description", "d", "tags", "gift,home",
                "shown_to", "2", "latitude", "1", "longitude", "2", "location", "Paris");

        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edSearch)).setText("Bob");
        search.search(null);
        // List 0 holds users, 1 tags and 2 places, by layout order; each query waits on the list
        // it should fill.
        waitFor(() -> rows(search, 0) == 1);
        assertTrue(visibleText(list(search, 0)).contains("Request Received"));
        list(search, 0).getChildAt(0).performClick();
        assertEquals(OtherProfileActivity.class.getName(), started(search));

        ((EditText) search.findViewById(R.id.edSearch)).setText("gift");
        search.search(null);
        // gift matches one of the drop's comma-separated tags.
        waitFor(() -> rows(search, 1) == 1);
        ((EditText) search.findViewById(R.id.edSearch)).setText("Paris");
        search.search(null);
        // Paris matches the drop's location field, not its title.
        waitFor(() -> rows(search, 2) == 1);
        assertTrue(visibleText(list(search, 2)).contains("Lamp"));
        list(search, 2).getChildAt(0).performClick();
        assertEquals(WishDropPagerActivity.class.getName(), started(search));

        ((EditText) search.findViewById(R.id.edSearch)).setText("");
        // After an empty query the places list still holds its one row, and the shared wish list
        // still starts with the drop.
        search.search(null);
        waitFor(() -> rows(search, 2) == 1);
        assertEquals("Lamp", AppController.getInstance().getWishDropList().get(0).getWishName());
    }
}
