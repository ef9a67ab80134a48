/*
 * Robolectric tests of creating and editing drops and wishes. The drop flows cover the bottom-bar
 * form with a gallery picture and the stored location, editing from the wish pager, and validation
 * and server refusals. A wish is also built from a shared web page with an image picked inside
 * that page, and from shop search results. Tests answer dialogs and feed activity results by hand,
 * then check toasts and the stored item through first and count. The class subscribes itself to
 * EventBus only in the test that needs the posted model, and the After hook unregisters it.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.Drop.DropWishActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.OnlineWish.CreateOnlineWishActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.BottomBar.CreateWIshDrop.OnlineWish.WebImageSearchActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.NavigationDrawer.NavigationActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping.ShopSearchFragment;
import com.melvoza.ggn_mk_prm.wishdrop.Features.ShoppingAndImageSearch.OnlineShopping.ShoppingSearchActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDropPagerActivity;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.SmartImageView;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Creating and editing a drop, a wish from a shared web page, a wish from a shop. */
public class CreateWishDropTest extends AppTestBase {

    /**
     * Models posted on EventBus while this instance is registered, in the order they arrive.
     */
    private final List<WishDropModel> posted = new ArrayList<>();

    @Subscribe
    public void on(WishDropModel model) {
        posted.add(model);
    }

    @After
    public void unregister() {
        // The check is needed because most tests never register this instance.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void save(Activity a) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains "Save", ignoring case, and the first match
        // is clicked, so the form must show such a view.
        a.getWindow().getDecorView().findViewsWithText(found, "Save", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The intent's target is checked first, so a wrong screen fails clearly.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The stored item's fields, joined with "|". */
    static String first(String action, String me, String... keys) {
        // Reads page 1 of the action's list for this user and takes its first item; an empty list
        // leaves item null and optString then throws.
        JSONObject item = backend(action, "user_id", me, "friend_id", "", "page", "1").optJSONArray("data").optJSONObject(0);
        StringBuilder sb = new StringBuilder();
        // Values are joined with "|" in key order and a missing key gives an empty string, so keys
        // a and b with values x and y give "x|y".
        for (String k : keys) sb.append(sb.length() > 0 ? "|" : "").append(item.optString(k));
        return sb.toString();
    }

    static int count(String action, String me) {
        return backend(action, "user_id", me, "friend_id", "", "page", "1").optJSONArray("data").length();
    }

    // ---- create and edit a drop

    @Test
    public void dropFromBottomBarIsCreatedWithPictureAtStoredLocation() throws Exception {
        String me = loggedIn("Ann", "ann@example.com");
        SharedPrefHelper prefs = new SharedPrefHelper(RuntimeEnvironment.getApplication());
        // These stored coordinates and place name are what the new drop is expected to carry into
        // storage.
        prefs.setlat("28.61");
        prefs.setlng("77.2");
        prefs.setlocation("Connaught Place, Delhi");
        // Registering lets on() capture the model that the form posts.
        EventBus.getDefault().register(this);

        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        home.findViewById(R.id.btnDrop).performClick();
        DropWishActivity drop = open(DropWishActivity.class, shadowOf(home).getNextStartedActivity());
        // The form shows the stored place name before anything is typed.
        assertTrue(visibleText(drop).contains("Connaught Place, Delhi"));
        type(drop, R.id.edDropName, "Old guitar");
        type(drop, R.id.edDesc, "Free to whoever plays it");
        type(drop, R.id.edTags, "music,free");
        // The check below expects this choice to be stored as shown_to 3.
        drop.findViewById(R.id.rbFriends).performClick();

        // The picture: tap it, choose Gallery, and the gallery returns an image.
        ImageView picture = drop.findViewById(R.id.imgDrop);
        Drawable before = picture.getDrawable();
        picture.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        IntentForResult pick = shadowOf(drop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40 × 40 PNG, so the picked image can be decoded.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The content resolver will return these bytes for the picked URI.
        shadowOf(drop.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // The result is delivered as if the gallery had returned that URI.
        shadowOf(drop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // The picture is decoded asynchronously, so the test polls until the drawable changes.
        waitFor(() -> picture.getDrawable() != before);

        save(drop);
        waitFor(drop::isFinishing);
        assertEquals("Drop created successfully", getTextOfLatestToast());
        assertEquals("Old guitar", posted.get(0).getWishName());
        assertEquals("Old guitar|Free to whoever plays it|music,free|3|28.61|77.2|Connaught Place, Delhi",
                first("get_drop", me, "wish_name", "description", "tags", "shown_to", "latitude", "longitude", "location"));
        // The uploaded picture is stored under an uploads/ path.
        assertTrue(first("get_drop", me, "image").startsWith("uploads/"));
    }

    static WishDropModel drop(String me, String name) {
        // A drop is created directly through backend with shown_to 1, and its data object is
        // parsed into a model.
        return new WishDropModel().parseJson(backend("add_drop", "user_id", me, "wish_name", name,
                "description", "Take it", "tags", "books", "shown_to", "1", "latitude", "28.61",
                "longitude", "77.2", "location", "Delhi").optJSONObject("data"));
    }

    @Test
    public void pagerEditChangesTheDropWhereItLies() {
        String me = loggedIn("Ann", "ann@example.com");
        WishDropModel old = drop(me, "Box of novels");
        // The pager reads its wishes from AppController, so the single drop is set there first.
        AppController.getInstance().setWishDropList(new ArrayList<>(Collections.singletonList(old)));
        Activity pager = Robolectric.buildActivity(WishDropPagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WishDropPagerActivity.class).putExtra("data", 0))
                .setup().get();
        // The edit item closes the pager and starts the edit form.
        shadowOf(pager).clickMenuItem(R.id.edit);
        assertTrue(pager.isFinishing());

        DropWishActivity edit = open(DropWishActivity.class, shadowOf(pager).getNextStartedActivity());
        String shown = visibleText(edit);
        assertTrue(shown, shown.contains("Edit Drop") && shown.contains("Box of novels") && shown.contains("Take it")
                && shown.contains("books") && shown.contains("Delhi"));
        // A stored shown_to of 1 shows as the Personal option checked.
        assertTrue(((RadioButton) edit.findViewById(R.id.rbPersonal)).isChecked());
        type(edit, R.id.edDropName, "Box of comics");
        edit.findViewById(R.id.rbPublic).performClick();
        save(edit);
        waitFor(edit::isFinishing);

        assertEquals("Drop updated successfully", getTextOfLatestToast());
        // The wish_id is unchanged, so the drop was updated in place; the Public choice is stored
        // as 2 and the location fields keep their values.
        assertEquals(old.getWishId() + "|Box of comics|2|28.61|Delhi",
                first("get_drop", me, "wish_id", "wish_name", "shown_to", "latitude", "location"));
    }

    @Test
    public void dropFormRefusesMissingFieldsAndShowsServerRefusal() {
        String me = loggedIn("Ann", "ann@example.com");
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // A null model opens the form for a new drop.
        DropWishActivity.start(launcher, null);
        DropWishActivity create = open(DropWishActivity.class, shadowOf(launcher).getNextStartedActivity());
        // A name of only spaces counts as missing.
        type(create, R.id.edDropName, "   ");
        type(create, R.id.edDesc, "Something");
        save(create);
        assertEquals("Please enter drop name.", getTextOfLatestToast());
        type(create, R.id.edDropName, "Lamp");
        type(create, R.id.edDesc, "");
        save(create);
        assertEquals("Please enter drop description.", getTextOfLatestToast());
        // Validation errors keep the form open.
        assertFalse(create.isFinishing());

        // Editing a drop deleted meanwhile (from another device): the server's message shows, the form stays.
        WishDropModel gone = drop(me, "Chair");
        // The drop is deleted before the edit form opens with the stale model.
        backend("delete_wish", "wish_id", gone.getWishId(), "user_id", me);
        DropWishActivity.start(launcher, gone);
        DropWishActivity edit = open(DropWishActivity.class, shadowOf(launcher).getNextStartedActivity());
        save(edit);
        waitFor(() -> "Drop not found".equals(getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        // Saving the deleted drop did not create a new one.
        assertEquals(0, count("get_drop", me));
    }

    // ---- a wish from a web page shared to the app

    static CreateOnlineWishActivity share(String subject, String url) {
        // A plain-text share carrying a subject and a link.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, url);
        // Resolving through the package manager lets the manifest's intent filters pick the
        // target; if no activity matches, resolveActivity returns null and this line throws.
        send.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0)
                .activityInfo.getComponentName());
        return open(CreateOnlineWishActivity.class, send);
    }

    @Test
    public void sharedPageBecomesWishWithAnImageItLoaded() {
        String me = loggedIn("Ann", "ann@example.com");
        CreateOnlineWishActivity create = share("Blue Kettle", "http://kitchen.example/kettle");
        // The shared subject fills the wish name.
        assertTrue(visibleText(create).contains("Blue Kettle"));
        // The form starts the image picker for a result as soon as it opens.
        IntentForResult open = shadowOf(create).getNextStartedActivityForResult();
        WebImageSearchActivity picker = open(WebImageSearchActivity.class, open.intent);
        WebView web = picker.findViewById(R.id.webview);
        // The picker loads the shared link.
        assertEquals("http://kitchen.example/kettle", shadowOf(web).getLastLoadedUrl());

        // Robolectric's WebView loads nothing: report the page's resources as the WebView would.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onLoadResource(web, "http://kitchen.example/style.css");
        client.onLoadResource(web, "http://kitchen.example/img/kettle.jpg");
        client.onLoadResource(web, "http://kitchen.example/img/logo.png");
        RecyclerView images = picker.findViewById(R.id.recyclerList);
        idle();
        // Two rows come from three resources: the stylesheet gives none.
        assertEquals(2, images.getAdapter().getItemCount());
        // Tapping the first image chooses it and finishes the picker.
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgview).performClick();
        assertTrue(picker.isFinishing());

        // The picker's result code and intent are handed back to the form.
        shadowOf(create).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        type(create, R.id.edDesc, "The one with the wooden handle");
        save(create);
        waitFor(create::isFinishing);
        assertEquals("Wish Added successfully", getTextOfLatestToast());
        // The stored image is the first image tapped, the shopping URL is the shared link, and the
        // price is 0 because none was entered.
        assertEquals("Blue Kettle|The one with the wooden handle|http://kitchen.example/img/kettle.jpg|http://kitchen.example/kettle|0",
                first("get_wishes", me, "wish_name", "description", "image", "shopping_url", "price"));
    }

    @Test
    public void webWishRefusesEmptyFieldsAndCancellingThePickerClosesBoth() {
        String me = loggedIn("Ann", "ann@example.com");
        // An empty subject leaves the name blank, which triggers the first validation error.
        CreateOnlineWishActivity create = share("", "http://kitchen.example/kettle");
        IntentForResult open = shadowOf(create).getNextStartedActivityForResult();
        type(create, R.id.edDesc, "Nice");
        save(create);
        assertEquals("Please enter wish name.", getTextOfLatestToast());
        type(create, R.id.edWishName, "Kettle");
        // A description of only spaces counts as missing.
        type(create, R.id.edDesc, "  ");
        save(create);
        assertEquals("Please enter wish description.", getTextOfLatestToast());
        // Neither refused save stored a wish.
        assertEquals(0, count("get_wishes", me));

        WebImageSearchActivity picker = open(WebImageSearchActivity.class, open.intent);
        // Home in the picker cancels it, and passing that result back makes the form finish too.
        picker.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(picker.isFinishing());
        shadowOf(create).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(create.isFinishing());
    }

    // ---- a wish from a shop

    static RecyclerView products(ShopSearchFragment tab) {
        return tab.getView().findViewById(R.id.recyclerView);
    }

    static ShoppingSearchActivity searchShops(String query) {
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The add-wish button opens the shop search.
        home.findViewById(R.id.btnAddWish).performClick();
        ShoppingSearchActivity shop = open(ShoppingSearchActivity.class, shadowOf(home).getNextStartedActivity());
        ((SearchView) shop.findViewById(R.id.search_bar)).setQuery(query, true);
        waitFor(() -> products(shop.getAmazonFragment()).getAdapter() != null
                && products(shop.getEtsyFragment()).getAdapter() != null);
        // Idling after both adapters exist lets the result rows bind.
        idle();
        return shop;
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void shopProductIsAddedAsWishOnce() {
        String me = loggedIn("Ann", "ann@example.com");
        ShoppingSearchActivity shop = searchShops("coffee");
        String shown = visibleText(shop);
        assertTrue(shown, shown.contains("Amazon") && shown.contains("Etsy") && shown.contains("coffee"));
        // The coffee search gives two products in each shop tab.
        assertEquals(2, products(shop.getEtsyFragment()).getAdapter().getItemCount());
        RecyclerView amazon = products(shop.getAmazonFragment());
        assertEquals(2, amazon.getAdapter().getItemCount());
        View espresso = amazon.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(visibleText(espresso).contains("Espresso Machine"));
        // Its picture comes from the stub backend (products/N.png through the wishdrop.server rewrite), not the error art.
        ImageView picture = ((SmartImageView) espresso.findViewById(R.id.imgview)).getImageView();
        waitFor(() -> picture.getDrawable() instanceof GlideDrawable);

        // Clicking the product asks for confirmation, and the positive answer adds it as a wish.
        espresso.performClick();
        answer(BUTTON_POSITIVE);
        waitFor(() -> "Wish Added successfully".equals(getTextOfLatestToast()));
        idle();
        View row = amazon.findViewHolderForAdapterPosition(0).itemView;
        // After adding, the row shows the tick and hides its add label.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgTick).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tvAdd).getVisibility());
        assertEquals("Espresso Machine|149.00 USD|https://shop-amazon.example/item/1002",
                first("get_wishes", me, "wish_name", "price", "shopping_url"));

        // The dialog is remembered so the test can show that a second click opens none.
        Dialog confirm = ShadowDialog.getLatestDialog();
        row.performClick();
        assertEquals("Already added !", getTextOfLatestToast());
        assertSame(confirm, ShadowDialog.getLatestDialog());
        // The repeated click stored nothing new.
        assertEquals(1, count("get_wishes", me));
    }

    @Test
    public void shopSearchWithoutMatchShowsNoDataAndDecliningAddsNothing() {
        String me = loggedIn("Ann", "ann@example.com");
        ShoppingSearchActivity shop = searchShops("necklace");
        // The first tab has no match and shows its no-data text; the other has results and an
        // empty no-data text.
        assertEquals(0, products(shop.getAmazonFragment()).getAdapter().getItemCount());
        assertTrue(visibleText(shop.getAmazonFragment().getView()).contains("Nothing to show yet"));
        assertEquals("", visibleText(shop.getEtsyFragment().getView().findViewById(R.id.tvNoData)));
        RecyclerView etsy = products(shop.getEtsyFragment());
        etsy.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Declining stores nothing and keeps the row's add label.
        answer(BUTTON_NEGATIVE);
        idle();
        assertEquals(0, count("get_wishes", me));
        assertEquals(View.VISIBLE, etsy.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvAdd).getVisibility());
    }

    @Test
    public void shopSearchAfterRotationFillsTheShownTabs() {
        loggedIn("Ann", "ann@example.com");
        // recreate rebuilds the activity, as a rotation does, before anything is searched.
        ShoppingSearchActivity shop = Robolectric.buildActivity(ShoppingSearchActivity.class).setup().recreate().get();
        ((SearchView) shop.findViewById(R.id.search_bar)).setQuery("coffee", true);
        // After the rebuild, the fragments the activity returns must be the ones attached, or the
        // search would fill tabs that are not shown.
        assertTrue("searches the tabs shown", shop.getAmazonFragment().isAdded() && shop.getEtsyFragment().isAdded());
        waitFor(() -> products(shop.getAmazonFragment()).getAdapter() != null && products(shop.getEtsyFragment()).getAdapter() != null);
        // The shown first tab holds the two coffee products.
        assertEquals(2, products(shop.getAmazonFragment()).getAdapter().getItemCount());
    }
}
