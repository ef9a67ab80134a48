/*
 * Exercises the home map fragment inside NavigationActivity against the server named by the
 * wishdrop.server system property. Tests create users, friendships and drops with backend calls,
 * then open the screen with location permission granted. They wait until the map exists, no nearby
 * fetch is running and the expected number of markers is present. Markers are found as ImageViews
 * in the map view's nested child layout, and titles are read by opening and closing each info
 * window. HomeFragment keeps its map, cached wishes and fetch flag in static fields, so the
 * @Before step resets them by reflection. @After tears down the activity and any local HTTP server
 * a test started.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.Drop.DropWishActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.HomeMap.HomeFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDropPagerActivity;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.ProgressButton;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeMapTest extends AppTestBase {

    /**
     * Set by openHome, or by tests that build the activity themselves. close drives it through
     * pause, stop and destroy.
     */
    private ActivityController<NavigationActivity> controller;
    /**
     * Only tests that call serve start it. Otherwise it stays null and close skips it.
     */
    private HttpServer fake;
    /**
     * Backend user ids: Ann is the logged-in user, and Bob and Cid are other accounts whose drops
     * can appear on her map.
     */
    private String ann, bob, cid;

    @Before
    public void users() throws Exception {
        // The map, its caches and the fetch flag are static: start each test as a fresh process.
        HomeFragment.clearCacheWishes();
        // The fields are static, so they are set with a null receiver. They are reached through
        // homeStatic because they are not public.
        homeStatic("googleMap").set(null, null);
        homeStatic("fetchingResults").set(null, false);
        ann = loggedIn("Ann", "ann@example.com");
        bob = signUp("Bob", "bob@example.com");
        cid = signUp("Cid", "cid@example.com");
    }

    @After
    public void close() {
        if (controller != null)
            controller.pause().stop().destroy();
        if (fake != null)
            fake.stop(0);
    }

    /** Points the app at a server that answers every call with body. */
    private void serve(String body) throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress for the
        // property, so tests never clash on a fixed port.
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length passed is the UTF-8 byte count rather than the string length, so the
            // declared body size matches what is written.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        fake.start();
        System.setProperty("wishdrop.server", "http://127.0.0.1:" + fake.getAddress().getPort());
    }

    /**
     * getDeclaredField also finds non-public fields. A misspelled name throws NoSuchFieldException
     * and fails the test.
     */
    private static Field homeStatic(String name) throws Exception {
        Field f = HomeFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static boolean fetching() throws Exception {
        // Unboxing a null value would throw here. The @Before step sets the flag to false, so it
        // holds a Boolean from the start.
        return (Boolean) homeStatic("fetchingResults").get(null);
    }

    /**
     * Every drop has the same coordinates, location and empty tags, so only owner, name and
     * shown_to differ. The description is the name plus " here". Returns the new wish_id from the
     * data object, or an empty string if data has no wish_id.
     */
    private String drop(String owner, String name, String shownTo) {
        return backend("add_drop", "user_id", owner, "wish_name", name, "description", name + " here", "tags", "",
                "shown_to", shownTo, "latitude", "52.5", "longitude", "13.4", "location", "Berlin")
                .optJSONObject("data").optString("wish_id");
    }

    /** Opens the home screen and waits until the first nearby fetch has drawn its markers. */
    private void openHome(int markers) {
        // Both permissions are granted before setup. withoutLocationPermissionNothingIsFetched
        // shows that without them no fetch happens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        // All three conditions are needed: markers cannot exist before the map, a finished fetch
        // means no more are coming, and counting hidden markers too lets tests wait for drops the
        // current filter hides.
        waitFor(() -> home().getGoogleMap() != null && !fetching() && icons(false).size() == markers);
    }

    private HomeFragment home() {
        return (HomeFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.layoutContainer);
    }

    private View mapView() {
        return home().getChildFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** The stand-in's marker list: icons, each followed by its info window while shown. */
    private ViewGroup markerList() {
        // Depends on the map view's layout: its first child's first child holds the marker views.
        // A different layout breaks these casts.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) mapView()).getChildAt(0)).getChildAt(0);
    }

    private List<View> icons(boolean visibleOnly) {
        List<View> icons = new ArrayList<>();
        for (int i = 0; i < markerList().getChildCount(); i++) {
            View v = markerList().getChildAt(i);
            // Info windows are not ImageViews, so only icons pass. With visibleOnly set, markers
            // hidden by the current filter are skipped as well.
            if (v instanceof ImageView && (!visibleOnly || v.getVisibility() == View.VISIBLE))
                icons.add(v);
        }
        return icons;
    }

    /** Taps the marker and returns its info window. */
    private View openWindow(View icon) {
        icon.performClick();
        // The window is inserted directly after the icon it belongs to, hence the index plus one.
        return markerList().getChildAt(markerList().indexOfChild(icon) + 1);
    }

    private String title(View icon) {
        String title = ((TextView) openWindow(icon).findViewById(R.id.tvTitle)).getText().toString();
        // The second click closes the window again, so at most one window is open while titles are
        // collected one by one.
        icon.performClick();
        return title;
    }

    private String shownTitles() {
        // A TreeSet sorts and drops duplicates, so the string does not depend on marker order, for
        // example "[Bob public, Cid public]". Two visible drops with the same name would appear
        // once.
        TreeSet<String> titles = new TreeSet<>();
        for (View icon : icons(true))
            titles.add(title(icon));
        return titles.toString();
    }

    private ProgressButton button(int id) {
        return controller.get().findViewById(id);
    }

    private void filter(int id, String expected) {
        // A filter click disables all three buttons until its fetch ends, and the clicked one
        // becoming enabled again marks that end. The idle then lets marker visibility changes
        // posted afterwards apply.
        button(id).getButton().performClick();
        for (int b : new int[]{R.id.btnAll, R.id.btnPrivate, R.id.btnFriends})
            assertFalse("disabled while filtering", button(b).getButton().isEnabled());
        waitFor(() -> button(id).getButton().isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button(id).getButton().isSelected());
        assertEquals(expected, shownTitles());
    }

    @Test
    public void mapReadyMovesMyLocationButtonAndShowsNearbyPublicDrops() {
        drop(bob, "Bob public", "2");
        drop(bob, "Bob personal", "1");
        drop(ann, "Ann personal", "1");
        // openHome waits for two markers while only "Bob public" is visible, so one of the other
        // drops gets a marker that stays hidden.
        openHome(2);

        assertEquals("[Bob public]", shownTitles());
        // The view with id 2 in the map view is the one the test treats as the my-location button.
        // It must be visible and aligned to the parent's bottom instead of its top.
        View myLocation = mapView().findViewById(2);
        assertEquals(View.VISIBLE, myLocation.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myLocation.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
    }

    @Test
    public void firstLocationFixIsStoredCentresTheMapThenUpdatesStop() throws Exception {
        openHome(0);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation delivers the fix to listeners registered on the LocationManager.
        shadowOf(manager).simulateLocation(location(52.52, 13.405));
        SharedPrefHelper prefs = new SharedPrefHelper(RuntimeEnvironment.getApplication());
        // The fix also starts a nearby fetch (nothing is cached); events during a fetch are dropped, so let it end.
        waitFor(() -> prefs.getlat().equals("52.52") && !fetching());
        assertEquals("13.405", prefs.getlng());
        // lat and lng are stored as plain decimal strings, while the location string has five
        // decimals joined by a comma and space: 52.52 and 13.405 give "52.52000, 13.40500".
        assertEquals("52.52000, 13.40500", prefs.getlocation());
        // The last camera update is read through the non-public fields camera and target, so the
        // centre can be compared to the fix within 1e-9.
        Field camera = GoogleMap.class.getDeclaredField("camera");
        camera.setAccessible(true);
        Object update = camera.get(home().getGoogleMap());
        Field target = update.getClass().getDeclaredField("target");
        target.setAccessible(true);
        assertEquals(52.52, ((LatLng) target.get(update)).latitude, 1e-9);
        assertEquals(13.405, ((LatLng) target.get(update)).longitude, 1e-9);

        // A second fix somewhere else must leave the stored latitude unchanged, showing that the
        // listener stopped after the first one.
        shadowOf(manager).simulateLocation(location(48.1, 11.6));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("updates stopped after the first fix", "52.52", prefs.getlat());

        // A drop made now is placed there, and the map shows it once the drop screen reports it.
        controller.get().findViewById(R.id.btnDrop).performClick();
        // The drop screen is built from the intent the home screen started, so it receives
        // whatever extras that click put in.
        DropWishActivity create = Robolectric.buildActivity(DropWishActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        assertTrue(visibleText(create).contains("52.52000, 13.40500"));
        ((EditText) create.findViewById(R.id.edDropName)).setText("Here");
        ((EditText) create.findViewById(R.id.edDesc)).setText("Right here");
        ArrayList<View> save = new ArrayList<>();
        create.getWindow().getDecorView().findViewsWithText(save, "Save", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches text containing "Save", ignoring case, and the first match is
        // clicked.
        save.get(0).performClick();
        waitFor(() -> icons(true).size() == 1);
        assertEquals("[Here]", shownTitles());
        // The stored drop has the first fix's coordinates, not those of the ignored second fix.
        JSONObject stored = backend("get_drop", "user_id", ann, "friend_id", "", "page", "1").getJSONArray("data").getJSONObject(0);
        assertEquals("52.52", stored.getString("latitude"));
        assertEquals("13.405", stored.getString("longitude"));
    }

    private static Location location(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** The filters; a refresh (here after a like) ends on the "all" button and shows its markers, whatever filter was on. */
    @Test
    public void filtersShowPersonalFriendsAndPublicMarkersAndARefreshShowsPublicAgain() {
        // Ann sends Bob a request and Bob accepts, which makes Bob's shown_to 3 drop visible to
        // her under the friends filter.
        backend("add_friend", "sender_id", ann, "receiver_id", bob);
        backend("accept_reject_friend", "user_id", bob, "friend_id", ann, "action", "1");
        drop(ann, "Ann personal", "1");
        drop(bob, "Bob friends", "3");
        String liked = drop(bob, "Bob public", "2");
        drop(cid, "Cid public", "2");
        openHome(4);

        filter(R.id.btnPrivate, "[Ann personal]");
        filter(R.id.btnFriends, "[Bob friends, Bob public]");
        backend("like_unlike_wish", "wish_id", liked, "user_id", ann);
        // Posting a WishDropModel starts a refresh. The wait shows it ends on the all button with
        // both public drops visible, even though friends was selected.
        EventBus.getDefault().post(new WishDropModel());
        waitFor(() -> shownTitles().equals("[Bob public, Cid public]"));
        assertTrue(button(R.id.btnAll).getButton().isSelected());
        filter(R.id.btnFriends, "[Bob friends, Bob public]");
        filter(R.id.btnAll, "[Bob public, Cid public]");
    }

    @Test
    public void infoWindowShowsTheDropAndOpensIt() {
        String id = drop(bob, "Bob public", "2");
        // One like and two comments, so the window is expected to show (1) and (2), each ending a
        // line, with the drop name, owner name and description.
        backend("like_unlike_wish", "wish_id", id, "user_id", cid);
        backend("write_comment", "user_id", cid, "wish_id", id, "comment", "nice");
        backend("write_comment", "user_id", ann, "wish_id", id, "comment", "yes");
        openHome(1);

        View window = openWindow(icons(true).get(0));
        String text = visibleText(window);
        for (String part : new String[]{"Bob public", "Bob", "Bob public here", "(1)", "(2)"})
            assertTrue(text, text.contains(part + "\n"));
        // (?s) lets .* cross the line breaks, so the yyyy-mm-dd hh:mm:ss timestamp may appear
        // anywhere in the text.
        assertTrue(text, text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));

        window.performClick();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WishDropPagerActivity.class.getName(), next.getComponent().getClassName());
        // Tapping the window puts this drop first in AppController's shared list that the pager
        // reads.
        assertEquals(id, AppController.getInstance().getWishDropList().get(0).getWishId());
    }

    @Test
    public void eventsRefetchReplacingOnlyChangedDrops() {
        String changed = drop(bob, "Bob one", "2");
        drop(bob, "Bob two", "2");
        openHome(2);
        // Marker order is not fixed, so the unchanged drop's icon is picked by its title.
        View kept = title(icons(true).get(0)).equals("Bob two") ? icons(true).get(0) : icons(true).get(1);

        backend("edit_drop", "user_id", bob, "wish_id", changed, "wish_name", "Bob renamed");
        EventBus.getDefault().post(new WishDropModel());
        waitFor(() -> shownTitles().equals("[Bob renamed, Bob two]"));
        assertEquals(2, icons(false).size());
        // assertSame compares identity: the unedited drop keeps the very same view after the
        // refetch. The count staying at 2 shows the renamed drop replaced its old marker instead
        // of adding one.
        assertSame("unchanged marker kept", kept, icons(true).get(0));

        drop(cid, "Cid new", "2");
        // A ProfileModel event also triggers a refetch, which picks up Cid's new drop.
        EventBus.getDefault().post(new ProfileModel());
        waitFor(() -> shownTitles().equals("[Bob renamed, Bob two, Cid new]"));
    }

    @Test
    public void expiredPublicDropsStayHidden() throws Exception {
        String old = drop(bob, "Bob old", "2");
        drop(bob, "Bob new", "2");
        // Reaches the backend's static wish store by reflection and backdates the old drop's
        // start. openHome still waits for two markers, so the old drop gets a marker but must stay
        // hidden, both at first load and after the all filter fetches again.
        Class<?> store = Class.forName("stubbackend.StubBackend$Store");
        Field wishes = store.getDeclaredField("wishes");
        wishes.setAccessible(true);
        Object wish = ((Map<?, ?>) wishes.get(null)).get(old);
        Field start = wish.getClass().getDeclaredField("start");
        start.setAccessible(true);
        start.set(wish, "2000-01-01 10:00:00");
        openHome(2);
        assertEquals("[Bob new]", shownTitles());
        filter(R.id.btnAll, "[Bob new]");
    }

    @Test
    public void withoutLocationPermissionNothingIsFetched() throws Exception {
        drop(bob, "Bob public", "2");
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        // There is no condition to wait for when nothing should happen, so the test sleeps half a
        // second and idles before checking that there are no markers and the my-location view
        // stays hidden.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, icons(false).size());
        assertEquals(View.GONE, mapView().findViewById(2).getVisibility());
    }

    @Test
    public void failedFetchFreesTheFilterBarAndTheNextEventFetchesAgain() throws Exception {
        drop(bob, "Bob public", "2");
        String server = System.getProperty("wishdrop.server");
        // The saved address is swapped for port 1 on localhost, and the first fetch fails.
        // openHome(0) returning shows the fetch flag was cleared, and the filter buttons must be
        // enabled again.
        System.setProperty("wishdrop.server", "http://127.0.0.1:1");
        openHome(0);
        assertTrue(button(R.id.btnAll).getButton().isEnabled());
        assertTrue(button(R.id.btnFriends).getButton().isEnabled());

        // Restoring the saved address and posting an event shows that a failed fetch does not
        // block the next one.
        System.setProperty("wishdrop.server", server);
        EventBus.getDefault().post(new ProfileModel());
        waitFor(() -> icons(true).size() == 1);
    }

    @Test
    public void nearbyAnswerWithoutDataEndsTheFetch() throws Exception {
        // An answer with a status but no data array must still end the fetch and re-enable the
        // filters.
        serve("{\"status\":\"Success\"}");
        openHome(0);
        assertTrue(button(R.id.btnAll).getButton().isEnabled());
    }

    @Test
    public void nearbyDropWithoutItsOwnersProfileStillGetsAMarker() throws Exception {
        // The drop has no owner fields, yet it must still get a marker with its title.
        serve("{\"status\":\"Success\",\"data\":[{\"wish_id\":\"7\",\"wish_name\":\"No owner\",\"shown_to\":\"2\","
                + "\"latitude\":\"52.5\",\"longitude\":\"13.4\"}]}");
        openHome(1);
        assertEquals("[No owner]", shownTitles());
    }

    /** A POST answered with a body that is not JSON reports an error, as a GET does. */
    @Test
    public void postAnswerThatIsNotJsonReportsAnError() throws Exception {
        serve("<html>Bad gateway</html>");
        String[] error = {null};
        // OnSuccess does nothing and OnError records the message, so only an error report lets the
        // wait below end.
        new ApiManager() {
            @Override
            protected String getApiPath() {
                return "https://web.service.example/app/wishdrop.php?wishdrop=logout";
            }

            @Override
            protected void OnSuccess(Object output) {
            }

            @Override
            protected void OnError(String output) {
                error[0] = output;
            }
        }.executePost();
        waitFor(() -> error[0] != null);
    }
}
