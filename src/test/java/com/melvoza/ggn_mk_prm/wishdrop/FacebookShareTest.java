/*
 * Calls FacebookHelper's share and profile-link methods directly on a bare Activity built by
 * Robolectric, then checks the content handed to ShareDialog through its getLastShown. The link
 * share can be read back at once. The photo share gets a real PNG on disk and is waited for,
 * because its content only shows up as a SharePhotoContent after the call returns. The profile
 * intent needs no activity at all.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.FacebookHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** FacebookHelper's public calls (no screen calls them yet), through the Facebook stand-in. */
public class FacebookShareTest extends AppTestBase {

    /**
     * JUnit makes a new instance for every test, so each test gets its own activity and callback
     * manager.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    @Test
    public void sharesLinkPostWithHashtagsFromCommaList() {
        // The tags argument is one comma-separated string. Each entry becomes a hashtag and the
        // tags are joined by spaces, so "travel,food,bikes" yields "#travel #food #bikes".
        FacebookHelper.getInstance().shareOnFacebook(activity, "Red bike", "travel,food,bikes", "For Sundays",
                "http://127.0.0.1/app/uploads/bike.png", callbackManager, null);
        ShareLinkContent post = (ShareLinkContent) ShareDialog.getLastShown();
        assertEquals("Red bike", post.getContentTitle());
        assertEquals("For Sundays", post.getContentDescription());
        assertEquals("#travel #food #bikes", post.getShareHashtag().getHashtag());
        assertEquals("http://127.0.0.1/app/uploads/bike.png", post.getImageUrl().toString());
    }

    @Test
    public void sharesPhotoPostWithCaption() throws Exception {
        // A 40 by 40 ARGB bitmap compressed to PNG gives the helper a real file to load through
        // the file Uri. The assertions then check that a bitmap reached the photo.
        File png = File.createTempFile("wish", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FacebookHelper.getInstance().shareOnFacebook(activity, "Red bike", "travel", Uri.fromFile(png), callbackManager, null);
        // The photo post completes after shareOnFacebook returns, so the test waits for a
        // SharePhotoContent before reading its first photo.
        waitFor(() -> ShareDialog.getLastShown() instanceof SharePhotoContent);
        SharePhoto photo = ((SharePhotoContent) ShareDialog.getLastShown()).getPhotos().get(0);
        assertEquals("Red bike", photo.getCaption());
        assertNotNull(photo.getBitmap());
    }

    @Test
    public void profileLinkIntent() {
        Intent intent = FacebookHelper.getInstance().getOpenFacebookIntent(
                new Profile("fb9", "Ann", Uri.parse("https://www.facebook.example/fb9")));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.facebook.example/fb9", intent.getDataString());
    }
}
