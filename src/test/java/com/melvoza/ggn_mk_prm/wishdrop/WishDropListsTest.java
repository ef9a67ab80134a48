/*
 * Robolectric tests cover the list screens for the signed-in user and another user, the wish and
 * drop pager, the details page with its like, share and report actions, and the app-wide EventBus
 * updates these screens react to. Users and items are created through backend(...) before any
 * screen opens. Screens are opened through launch, which records each controller so that
 * closeScreens can pause, stop and destroy them after every test. Lists are reached through the
 * navigation drawer's menu callback, and items are opened by tapping a grid card and then
 * launching the intent that the tap queued. Asynchronous results are awaited with waitFor, then
 * checked against the views, the started intents and the stub backend's stored data.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.Drop.DropWishActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.TabsPagerAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.Features.FireBase.BadgeHelper;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.OtherProfile.OtherProfileActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropListActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropListAdapter;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropListFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDrop.WishDropDetailsFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDropPagerActivity;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.SmartImageView;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubbackend.StubBackend;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My lists, another user's lists, the wish/drop pager, details and like, share. */
public class WishDropListsTest extends AppTestBase {
    /**
     * Controllers are kept newest first, so teardown destroys screens in the reverse order of
     * opening.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private String me, bob;

    /** I am Ann; Bob is another user. */
    @Before
    public void users() {
        // Runs before every test: the signed-in user and one other user exist, and their ids are
        // kept in the fields.
        me = loggedIn("Ann", "ann@example.com");
        bob = signUp("Bob", "bob@example.com");
    }

    private <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        // Adding at index 0 keeps the newest screen first;
        // pagerLeavesTheGridItWasOpenedFromAsItWas removes it from there when it closes it early.
        opened.add(0, c);
        return c.get();
    }

    /** Screens left open would stay subscribed to the app-wide EventBus in later tests. */
    @After
    public void closeScreens() {
        // Each controller is destroyed once; one already destroyed by a test has been removed from
        // the list.
        for (ActivityController<?> c : opened)
            c.pause().stop().destroy();
    }

    private static String wish(String owner, String title, String price) {
        return backend("add_wish", "user_id", owner, "title", title, "description", "About " + title, "imageurl", "",
                "shoppingurl", "https://shop.example/" + title, "price", price, "type", "1")
                .optJSONObject("data").optString("wish_id");
    }

    private static String drop(String owner, String name) {
        // A drop is created with no price, and its id is also returned under wish_id.
        return backend("add_drop", "user_id", owner, "wish_name", name, "description", "About " + name, "tags", "old",
                "shown_to", "2", "latitude", "52.5", "longitude", "13.4", "location", "Park")
                .optJSONObject("data").optString("wish_id");
    }

    /** Opens the drawer's Lists screen and returns its tab pager. */
    private static ViewPager openLists(NavigationActivity nav) {
        // The menu callback is called directly, and the pager exists only once the Lists content
        // is inflated, hence the wait.
        nav.onNavigationItemSelected(((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_lists));
        waitFor(() -> nav.findViewById(R.id.pagerTabs) != null);
        return nav.findViewById(R.id.pagerTabs);
    }

    private static View tab(ViewPager tabs, int i) {
        // Returns null while that tab's fragment has no view, which is why callers read it inside
        // waitFor.
        return ((TabsPagerAdapter) tabs.getAdapter()).getItem(i).getView();
    }

    /** The drawer's Lists shows my wishes under Wishes and my drops under Drops. */
    @Test
    public void myListsShowWishesAndDropsInTheirTabs() {
        wish(me, "Red bike", "120 USD");
        drop(me, "Old lamp");
        NavigationActivity nav = launch(NavigationActivity.class, null);
        ViewPager tabs = openLists(nav);
        // Tab 0 holds wishes and must not contain the drop.
        waitFor(() -> visibleText(tab(tabs, 0)).contains("Red bike"));
        assertFalse(visibleText(tab(tabs, 0)).contains("Old lamp"));
        // Tab 1 holds drops and must not contain the wish.
        tabs.setCurrentItem(1);
        waitFor(() -> visibleText(tab(tabs, 1)).contains("Old lamp"));
        assertFalse(visibleText(tab(tabs, 1)).contains("Red bike"));
    }

    /** Opens Bob's profile and taps his Wishes or Drops. */
    private WishDropListActivity openBobsList(boolean wishes) {
        // The profile is built from the server reply, so the profile screen starts with a full
        // model rather than just an id.
        ProfileModel profile = new ProfileModel().parseJson(backend("get_other_profile", "user_id", me,
                "other_user_id", bob).optJSONObject("data"));
        OtherProfileActivity screen = launch(OtherProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class).putExtra("data", profile));
        screen.findViewById(wishes ? R.id.wishes : R.id.drops).performClick();
        // The intent that the Wishes or Drops tap queued is launched as a real screen.
        return launch(WishDropListActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    /** Another user's Drops, reached from his profile, list his drops only. */
    @Test
    public void anotherUsersDropsOpenFromHisProfile() {
        wish(bob, "Blue kite", "15 USD");
        drop(bob, "Garden chair");
        drop(me, "My own drop");
        WishDropListActivity list = openBobsList(false);
        waitFor(() -> visibleText(list).contains("Garden chair"));
        String text = visibleText(list);
        // The title names the owner, and neither his wish nor the signed-in user's drop appears.
        assertTrue(text.contains("Bob's Drops") && !text.contains("Blue kite") && !text.contains("My own drop"));
    }

    /** Pages of 10: a full page asks for the next one, a short page ends the list; an empty tab says so. */
    @Test
    public void listsLoadPagesOfTenAndSayWhenEmpty() {
        for (int i = 1; i <= 12; i++)
            wish(me, String.format("Gift %02d", i), i + " USD");
        NavigationActivity nav = launch(NavigationActivity.class, null);
        ViewPager tabs = openLists(nav);
        RecyclerView grid = tab(tabs, 0).findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // The last position is the loading row; scrolling to it asks for page 2.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        // Page 2 holds 2 wishes, so 10 + 2 = 12 and the loading row is gone.
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        grid.scrollToPosition(11);
        waitFor(() -> visibleText(grid).contains("Gift 01"));
        assertEquals("no loading row after a short page", 12, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, tab(tabs, 0).findViewById(R.id.tvNoData).getVisibility());
        tabs.setCurrentItem(1);
        // The drops tab has none, so it shows its empty text.
        waitFor(() -> visibleText(tab(tabs, 1)).contains("Nothing to show yet"));
    }

    private static WishDropModel stored(String wishId, String viewer) {
        // Rebuilds the item as the server now stores it, in the form the app's screens post on the
        // EventBus.
        return new WishDropModel().parseJson(backend("get_single_wish", "wish_id", wishId, "user_id", viewer)
                .optJSONObject("wish_detail"));
    }

    private static WishDropListFragment list(ViewPager tabs, int i) {
        return (WishDropListFragment) ((TabsPagerAdapter) tabs.getAdapter()).getItem(i);
    }

    /** A card image laid out at a fixed size keeps that size's ratio; with no width the card still opens. */
    @Test
    public void cardImageKeepsTheRatioOfItsFixedSize() throws Exception {
        wish(me, "Kite", "5 USD");
        // The adapter is built directly, from the first page of wishes, with no fragment.
        WishDropListAdapter adapter = new WishDropListAdapter(RuntimeEnvironment.getApplication(),
                WishDropModel.parseListJsonArray(mine()), null);
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
        ImageView image = ((SmartImageView) card.itemView.findViewById(R.id.imgView)).getImageView();
        image.setLayoutParams(new LinearLayout.LayoutParams(200, 300));
        adapter.onBindViewHolder(card, 0);
        // A height spec of 0 is UNSPECIFIED, so the measured 300 can only come from keeping the
        // 200 by 300 ratio of the fixed size.
        image.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), 0);
        assertEquals(300, image.getMeasuredHeight());
        // With width 0 no ratio can be taken, yet binding must still attach the click listener
        // cleared just before.
        image.setLayoutParams(new LinearLayout.LayoutParams(0, 300));
        card.itemView.setOnClickListener(null);
        adapter.onBindViewHolder(card, 0);
        assertTrue(card.itemView.hasOnClickListeners());
    }

    /** Profile events for no one listed, or a new drop the Wishes tab leaves out, don't stop the tabs following changes. */
    @Test
    public void listsFollowChangesAfterEventsThatChangeNothing() {
        wish(me, "Red bike", "120 USD");
        NavigationActivity nav = launch(NavigationActivity.class, null);
        ViewPager tabs = openLists(nav);
        // The drops tab must have its view too, so that both tabs receive the events below.
        waitFor(() -> visibleText(tab(tabs, 0)).contains("Red bike") && list(tabs, 1).getView() != null);
        ProfileModel bobs = new ProfileModel();
        bobs.setUserId(bob);
        // A profile of a user who is not listed, and one with no id at all, must change nothing.
        EventBus.getDefault().post(bobs);
        EventBus.getDefault().post(new ProfileModel());
        EventBus.getDefault().post(stored(drop(me, "Old lamp"), me)); // as the drop screen posts a new drop
        wish(me, "Blue kite", "15 USD");
        // An empty wish model stands for a newly added wish; the Wishes tab must reload and show
        // the wish added just before it.
        EventBus.getDefault().post(new WishDropModel()); // as the wish screens post a new wish
        waitFor(() -> visibleText(tab(tabs, 0)).contains("Blue kite"));
    }

    /** A drop added on top of a full page, or a comment counted on one card, leaves the next page in its place. */
    @Test
    public void oneCardChangedThenTheNextPageLoads() {
        for (int i = 1; i <= 12; i++)
            drop(me, String.format("Drop %02d", i));
        String gift = null;
        // gift ends as the id of "Gift 12", the newest wish and the top card.
        for (int i = 1; i <= 12; i++)
            gift = wish(me, String.format("Gift %02d", i), i + " USD");
        NavigationActivity nav = launch(NavigationActivity.class, null);
        ViewPager tabs = openLists(nav);
        RecyclerView gifts = tab(tabs, 0).findViewById(R.id.recyclerView);
        // 10 cards and the loading row.
        waitFor(() -> gifts.getAdapter() != null && gifts.getAdapter().getItemCount() == 11);
        list(tabs, 0).resetOneItem(gift); // Gift 12 got a comment
        // After the one card is refreshed, position 10, the loading row, must still ask for page
        // 2.
        gifts.scrollToPosition(10);
        waitFor(() -> gifts.getAdapter().getItemCount() == 12);
        gifts.scrollToPosition(11);
        waitFor(() -> visibleText(gifts).contains("Gift 01"));
        assertEquals("no loading row after a short page", 12, gifts.getAdapter().getItemCount());

        tabs.setCurrentItem(1);
        RecyclerView drops = tab(tabs, 1).findViewById(R.id.recyclerView);
        waitFor(() -> drops.getAdapter() != null && drops.getAdapter().getItemCount() == 11);
        EventBus.getDefault().post(stored(drop(me, "Drop 13"), me));
        // The new drop is inserted at once, with no wait: 11 + 1 = 12.
        assertEquals(12, drops.getAdapter().getItemCount());
        drops.scrollToPosition(11);
        // The 11 drop cards plus page 2's three drops, 03 to 01, make 14.
        waitFor(() -> drops.getAdapter().getItemCount() == 14); // 13, 12..03, then the server's page 2: 03..01
        drops.scrollToPosition(13);
        waitFor(() -> visibleText(drops).contains("Drop 01"));
    }

    /** Taps the item at position in a list screen's grid and opens the pager it starts. */
    private WishDropPagerActivity openItem(Activity host, View listRoot, int position) {
        RecyclerView grid = listRoot.findViewById(R.id.recyclerView);
        // The card exists only once the grid has bound that position.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        WishDropPagerActivity pager = launch(WishDropPagerActivity.class, shadowOf(host).getNextStartedActivity());
        // The pager is ready once a details page with a view is current.
        waitFor(() -> details(pager) != null);
        return pager;
    }

    private WishDropPagerActivity openBobsItem(boolean wishes) {
        WishDropListActivity list = openBobsList(wishes);
        return openItem(list, list.getWindow().getDecorView(), 0);
    }

    /** The details page on screen. */
    private static WishDropDetailsFragment details(WishDropPagerActivity pager) {
        // The page whose menu is visible is treated as the one on screen; a page without a view
        // yet is skipped.
        for (Fragment f : pager.getSupportFragmentManager().getFragments())
            if (f instanceof WishDropDetailsFragment && f.isMenuVisible() && f.getView() != null)
                return (WishDropDetailsFragment) f;
        return null;
    }

    private static Menu menu(WishDropPagerActivity pager) {
        return ((Toolbar) pager.findViewById(R.id.toolbar)).getMenu();
    }

    private String mine() {
        return backend("get_wishes", "user_id", me, "friend_id", "", "page", "1").toString();
    }

    private static String dialogText() {
        return visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Reads one field of the stored item as the given viewer sees it, for example is_liked.
     */
    private static String stored(String wishId, String viewer, String key) {
        return backend("get_single_wish", "wish_id", wishId, "user_id", viewer).optJSONObject("wish_detail").optString(key);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickItem(String text) {
        ListView items = dialog().getListView();
        // Every row whose text equals the label is clicked; the loop does not stop at the first
        // match.
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i).equals(text)) items.performItemClick(null, i, i);
    }

    private static int heart(View page) {
        // The heart is identified by the resource its drawable was created from.
        return shadowOf(((ImageView) page.findViewById(R.id.imgLike)).getDrawable()).getCreatedFromResId();
    }

    private static String likes(View page) {
        // Like and comment counts as shown, for example "(1)/(1)".
        return ((TextView) page.findViewById(R.id.tvLikeCount)).getText() + "/"
                + ((TextView) page.findViewById(R.id.tvCommentCount)).getText();
    }

    /** Swiping shows the next title and date and loads page 2 near the end; Delete removes my wish. */
    @Test
    public void pagerSwipesLoadsMoreAndDeletesMyWish() {
        for (int i = 1; i <= 10; i++)
            wish(me, String.format("Gift %02d", i), i + " USD");
        // Its id is kept to compare the stored start date with the toolbar text.
        String wish11 = wish(me, "Gift 11", "11 USD");
        wish(me, "Gift 12", "12 USD");
        NavigationActivity nav = launch(NavigationActivity.class, null);
        ViewPager tabs = openLists(nav);
        // Position 0 is the newest wish, Gift 12.
        WishDropPagerActivity pager = openItem(nav, tab(tabs, 0), 0);
        View toolbar = pager.findViewById(R.id.toolbar);
        assertTrue(visibleText(toolbar).contains("Gift 12"));
        ViewPager vp = pager.findViewById(R.id.viewPager);
        vp.setCurrentItem(1);
        waitFor(() -> visibleText(toolbar).contains("Gift 11"));
        assertTrue(visibleText(toolbar).contains(stored(wish11, me, "start_date")));
        // Page 9 is Gift 03; being near the end, it makes the pager load page 2, giving 12 pages.
        vp.setCurrentItem(9);
        waitFor(() -> vp.getAdapter().getCount() == 12 && visibleText(toolbar).contains("Gift 03"));
        // An own item offers Delete only.
        assertNotNull(menu(pager).findItem(R.id.delete));
        assertNull(menu(pager).findItem(R.id.edit));
        assertNull(menu(pager).findItem(R.id.report));

        shadowOf(pager).clickMenuItem(R.id.delete);
        // The pager closes after the delete succeeds.
        waitFor(pager::isFinishing);
        assertEquals("Wish deleted successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(mine().contains("Gift 03"));
        RecyclerView grid = tab(tabs, 0).findViewById(R.id.recyclerView);
        // The grid reloads from page 1: 10 wishes and the loading row.
        waitFor(() -> grid.getAdapter().getItemCount() == 11); // reloaded: 10 and a loading row
        // Position 9 is now Gift 02, because Gift 03 is gone.
        grid.scrollToPosition(9);
        waitFor(() -> visibleText(grid).contains("Gift 02"));
        assertFalse(visibleText(grid).contains("Gift 03"));
    }

    /** The pager pages on in a list of its own: back on the grid, the grid loads its own next page, once. */
    @Test
    public void pagerLeavesTheGridItWasOpenedFromAsItWas() {
        for (int i = 1; i <= 12; i++)
            wish(me, String.format("Gift %02d", i), i + " USD");
        NavigationActivity nav = launch(NavigationActivity.class, null);
        ViewPager tabs = openLists(nav);
        WishDropPagerActivity pager = openItem(nav, tab(tabs, 0), 0);
        ViewPager vp = pager.findViewById(R.id.viewPager);
        vp.setCurrentItem(9);
        // The pager has fetched its own page 2.
        waitFor(() -> vp.getAdapter().getCount() == 12);
        pager.onBackPressed();
        // The pager is destroyed here and removed from the list, so teardown does not destroy it
        // again.
        opened.remove(0).pause().stop().destroy();
        RecyclerView grid = tab(tabs, 0).findViewById(R.id.recyclerView);
        // The grid still holds its first page only; scrolling to its loading row must fetch page 2
        // once.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        grid.scrollToPosition(11);
        waitFor(() -> visibleText(grid).contains("Gift 01"));
        // Exactly 12 means page 2 was not added twice.
        assertEquals(12, grid.getAdapter().getItemCount());
    }

    private static WishDropDetailsFragment page(WishDropPagerActivity pager, String wishId) {
        for (Fragment f : pager.getSupportFragmentManager().getFragments())
            if (f instanceof WishDropDetailsFragment && ((WishDropDetailsFragment) f).getWishDropModel().getWishId().equals(wishId))
                return (WishDropDetailsFragment) f;
        return null;
    }

    /** In a feed of several users' items the menu and each page's owner follow the item; a liked page follows later changes. */
    @Test
    public void feedPagerFollowsEachItemAndItsOwner() {
        String chair = drop(bob, "Garden chair");
        String bench = drop(me, "Bench");
        // The pager takes its items from the list kept in AppController, filled here from the feed
        // reply.
        AppController.getInstance().setWishDropList(WishDropModel.getWishDropModelList(
                backend("get_all_feeds", "user_id", me, "page", "1").optJSONArray("drops")));
        WishDropPagerActivity pager = launch(WishDropPagerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WishDropPagerActivity.class).putExtra("data2", WishDropPagerActivity.DataFrom.FEEDS)
                .putExtra("url", "https://web.feeds-host.example/app/api.php?feed=get_all_feeds"));
        // The first page is the signed-in user's bench, so Delete shows; the chair page must also
        // exist.
        waitFor(() -> page(pager, chair) != null && menu(pager).findItem(R.id.delete) != null);
        ((ViewPager) pager.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 is the other user's chair, which offers Report and no Delete.
        waitFor(() -> menu(pager).findItem(R.id.report) != null);
        assertNull(menu(pager).findItem(R.id.delete));

        View benchPage = page(pager, bench).getView();
        WishDropModel shown = page(pager, bench).getWishDropModel();
        benchPage.findViewById(R.id.imgLike).performClick();
        // A new model object on the page means the like was sent and the item fetched again.
        waitFor(() -> page(pager, bench).getWishDropModel() != shown); // liked, then fetched again
        // After the refresh the chair page still knows its owner.
        assertEquals(bob, page(pager, chair).getWishDropModel().getUserProfile().getUserId());
        backend("write_comment", "wish_id", bench, "user_id", bob, "comment", "Nice");
        // A model with only the id asks the matching page to reload itself.
        WishDropModel push = new WishDropModel(); // as a comment notification posts it
        push.setWishId(bench);
        EventBus.getDefault().post(push);
        // The bench page is expected to show one like and one comment.
        waitFor(() -> "(1)/(1)".equals(likes(benchPage)));
    }

    /** A page opened without its owner (as from a notification) for an item since deleted takes a profile update and a tap on the picture. */
    @Test
    public void profileUpdateReachesAPageWithoutItsOwner() throws Exception {
        String kite = wish(bob, "Kite", "5 USD");
        backend("delete_wish", "wish_id", kite, "user_id", bob);
        List<WishDropModel> one = new ArrayList<>();
        // The model has only the id and the owner id, and the item is already deleted on the
        // server.
        one.add(new WishDropModel().parseJson(new JSONObject().put("wish_id", kite).put("user_id", bob)));
        AppController.getInstance().setWishDropList(one);
        WishDropPagerActivity pager = launch(WishDropPagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WishDropPagerActivity.class));
        // The page tries to load the item and gets a not-found reply.
        waitFor(() -> "This item no longer exists".equals(ShadowToast.getTextOfLatestToast()));
        ProfileModel bobs = new ProfileModel();
        bobs.setUserId(bob);
        EventBus.getDefault().post(bobs);
        // EventBus logs a subscriber that threw with a message starting "Could not dispatch", so
        // no such line may appear.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus"))
            assertFalse(item.msg, item.msg.startsWith("Could not dispatch"));
        // The page has no owner profile, so tapping the picture must start nothing.
        page(pager, kite).getView().findViewById(R.id.imgProfilePic).performClick(); // no owner to open
        assertNull(shadowOf(pager).getNextStartedActivity());
    }

    /** When the picture cannot be stored (no storage permission), Share shares the link instead. */
    @Test
    public void shareSharesTheLinkWhenThePictureCannotBeStored() {
        backend("add_wish", "user_id", bob, "title", "Kite", "description", "Red", "price", "30 USD", "shoppingurl", "",
                "imageurl", "http://127.0.0.1:" + StubBackend.getPort() + "/app/products/1.png", "type", "1");
        WishDropPagerActivity pager = openBobsItem(true);
        // Writing to the media-store address throws, as happens without permission, so the picture
        // cannot be stored.
        shadowOf(pager.getContentResolver()).registerOutputStreamSupplier(Uri.parse("content://media/external/images/media/1"),
                () -> { throw new SecurityException("Permission denied"); });
        details(pager).getView().findViewById(R.id.imgShare).performClick();
        clickItem("Share");
        waitFor(() -> shadowOf(pager).peekNextStartedActivity() != null);
        // The share falls back to a chooser titled for the link.
        assertEquals("Share link using", shadowOf(pager).getNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE));
    }

    /** Leaving the lists within a second of a like notification's update leaves the app running. */
    @Test
    public void listsLeftRightAfterALikeNotification() {
        WishDropModel liked = new WishDropModel(); // as the like notification posts it
        liked.setWishId(wish(me, "Kite", "5 USD"));
        NavigationActivity nav = launch(NavigationActivity.class, null);
        ViewPager tabs = openLists(nav);
        waitFor(() -> visibleText(tab(tabs, 0)).contains("Kite"));
        // A badge is added, then the like update is posted, just before leaving the lists.
        BadgeHelper.WISH_LIST_BADGE.addBadgeCount(nav);
        EventBus.getDefault().post(liked);
        nav.onNavigationItemSelected(((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_home));
        // One second of posted work is run; the badge must have been cleared without a crash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, BadgeHelper.WISH_LIST_BADGE.getCountG(nav));
    }

    /** A list the system recreates from its arguments keeps its user and its kind. */
    @Test
    public void recreatedListKeepsItsUserAndKind() {
        // The fragment is rebuilt only from the arguments getInstanceDrop made, as the system
        // recreates it.
        WishDropListFragment drops = (WishDropListFragment) Fragment.instantiate(RuntimeEnvironment.getApplication(),
                WishDropListFragment.class.getName(), WishDropListFragment.getInstanceDrop(bob).getArguments());
        // Passing a null container is enough to create the view.
        drops.onCreateView(LayoutInflater.from(RuntimeEnvironment.getApplication()), null, null);
        assertTrue(drops.isDrop());
        assertEquals(bob, drops.getFriendId());
    }

    /** Details show; the heart likes, unlikes, and is refused once the item is gone. */
    @Test
    public void detailsShowTheWishAndTheHeartTogglesTheLike() {
        String carl = signUp("Carl", "carl@example.com");
        // Price "0" is used; the details must still show the wish text.
        String kite = wish(bob, "Kite", "0");
        // A third user's like and comment give the starting "(1)/(1)".
        backend("like_unlike_wish", "wish_id", kite, "user_id", carl);
        backend("write_comment", "wish_id", kite, "user_id", carl, "comment", "Nice");
        WishDropPagerActivity pager = openBobsItem(true);
        WishDropDetailsFragment details = details(pager);
        View page = details.getView();
        String text = visibleText(page);
        assertTrue(text, text.contains("Online") && text.contains("About Kite"));
        assertEquals("(1)/(1)", likes(page));

        WishDropModel shown = details.getWishDropModel();
        page.findViewById(R.id.imgLike).performClick();
        waitFor(() -> details.getWishDropModel() != shown); // liked, then fetched again
        // The like adds one: (2)/(1), with the filled heart.
        assertEquals("(2)/(1)", likes(page));
        assertEquals(R.mipmap.ic_like_fill, heart(page));
        assertEquals("Liked Successfully", ShadowToast.getTextOfLatestToast());
        // The server keeps the like for the signed-in user, who is the viewer here.
        assertEquals("1", stored(kite, me, "is_liked"));
        page.findViewById(R.id.imgLike).performClick();
        // Unliking returns to the count from the third user alone.
        waitFor(() -> "(1)/(1)".equals(likes(page)));
        assertEquals(R.mipmap.ic_like_empty, heart(page));
        assertEquals("0", stored(kite, me, "is_liked"));
        assertEquals("1", stored(kite, me, "total_likes"));

        page.findViewById(R.id.imgShopping).performClick();
        Intent shop = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The shop icon opens the shopping URL in a viewer.
        assertEquals("https://shop.example/Kite", shop.getDataString());
        page.findViewById(R.id.imgProfilePic).performClick();
        Intent owner = shadowOf(pager).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), owner.getComponent().getClassName());
        // Tapping the picture opens the owner's profile with his id.
        assertEquals(bob, ((ProfileModel) owner.getParcelableExtra("data")).getUserId());

        // After the item is deleted, a like is refused and the counts and heart stay unchanged.
        backend("delete_wish", "wish_id", kite, "user_id", bob);
        page.findViewById(R.id.imgLike).performClick();
        waitFor(() -> "This item no longer exists".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("(1)/(1)", likes(page));
        assertEquals(R.mipmap.ic_like_empty, heart(page));
    }

    /** Another user's wish is shared as a picture, or added to my wishes, from the share icon. */
    @Test
    public void shareIconSharesThePictureOrAddsTheWishToMyList() {
        backend("add_wish", "user_id", bob, "title", "Kite", "description", "Red", "price", "30 USD", "shoppingurl", "",
                "imageurl", "http://127.0.0.1:" + StubBackend.getPort() + "/app/products/1.png", "type", "1");
        WishDropPagerActivity pager = openBobsItem(true);
        assertTrue(visibleText(details(pager).getView()).contains("30 USD"));
        View share = details(pager).getView().findViewById(R.id.imgShare);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        clickItem("Add to my wish list");
        // The confirmation dialog names the wish, and the signed-in user's list now holds it.
        waitFor(() -> dialogText().contains("Kite- has been added to your list."));
        assertTrue(mine().contains("Kite"));
        dialog().getButton(BUTTON_POSITIVE).performClick();

        Uri stored = Uri.parse("content://media/external/images/media/1"); // the device's media store files it so
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // The shadow resolver writes the stored picture to this stream, so the bytes can be
        // checked.
        shadowOf(pager.getContentResolver()).registerOutputStream(stored, picture);
        share.performClick();
        clickItem("Share");
        waitFor(() -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent sheet = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The send intent carries the media-store address the picture was written to.
        assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(picture.size() > 0);
    }

    /** Without a picture to load, Share closes its wait dialog and shares the link as text; a drop is offered to my wish list. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a phone does: what the server answers for no picture is no image
    public void shareWithoutPictureSharesTheLink() {
        drop(bob, "Garden chair");
        WishDropPagerActivity pager = openBobsItem(false);
        details(pager).getView().findViewById(R.id.imgShare).performClick();
        // For a drop the second share option is still "Add to my wish list".
        assertEquals("Add to my wish list", dialog().getListView().getItemAtPosition(1));
        clickItem("Share");
        waitFor(() -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent sheet = shadowOf(pager).getNextStartedActivity();
        assertEquals("Share link using", sheet.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("text/plain", ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The wait dialog shown while loading the picture is closed before sharing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Another user's item offers only Report; the reason typed reaches the backend with the item. */
    @Test
    public void othersDropCanOnlyBeReported() throws Exception {
        String chair = drop(bob, "Garden chair");
        WishDropPagerActivity pager = openBobsItem(false);
        // Another user's item offers Report only.
        assertNotNull(menu(pager).findItem(R.id.report));
        assertNull(menu(pager).findItem(R.id.delete));
        assertNull(menu(pager).findItem(R.id.edit));
        shadowOf(pager).clickMenuItem(R.id.report);
        // The dialog title names the kind of item, here a drop.
        assertTrue(dialogText().contains("Report this Drop"));
        ((EditText) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0)).setText("Spam");
        dialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> "Drop Reported successfully".equals(ShadowToast.getTextOfLatestToast()));
        Field reports = Class.forName("stubbackend.StubBackend$Store").getDeclaredField("reports");
        reports.setAccessible(true);
        // The stored report must name the drop and the reason typed.
        assertTrue(reports.get(null).toString().matches(".*target=" + chair + ".*message=Spam.*"));
    }

    /** No price makes a drop: no price or shop icon, and (my own) it can be edited; my own has no share icon. */
    @Test
    public void myDropShowsNoPriceAndCanBeEdited() {
        drop(me, "Bench");
        NavigationActivity nav = launch(NavigationActivity.class, null);
        ViewPager tabs = openLists(nav);
        tabs.setCurrentItem(1);
        WishDropPagerActivity drops = openItem(nav, tab(tabs, 1), 0);
        View page = details(drops).getView();
        assertTrue(visibleText(page).contains("About Bench"));
        // A drop has no price, so the price and shop icon are hidden.
        assertEquals(View.GONE, page.findViewById(R.id.tvPrice).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.imgShopping).getVisibility());
        // An own item has no share icon.
        assertEquals(View.GONE, page.findViewById(R.id.imgShare).getVisibility());
        shadowOf(drops).clickMenuItem(R.id.edit);
        // Edit opens the drop editor and closes the pager.
        assertEquals(DropWishActivity.class.getName(), shadowOf(drops).getNextStartedActivity().getComponent().getClassName());
        assertTrue(drops.isFinishing());
    }
}
