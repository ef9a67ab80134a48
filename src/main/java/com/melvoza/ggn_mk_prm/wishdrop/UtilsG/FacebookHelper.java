/*
 * Singleton that opens the Facebook share dialog for a wish, either as a photo post built from a
 * bitmap Glide loads or as a link post with a description, hashtags and an image URL. It also
 * builds a view intent for a profile link. Both share paths need an Activity as their Context and
 * report results through the caller's CallbackManager and FacebookCallback.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookHelper {

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static final FacebookHelper ourInstance = new FacebookHelper();

    public static FacebookHelper getInstance() {
        return ourInstance;
    }

    private FacebookHelper() {
    }

    public void shareOnFacebook(final Context context, final String wishName, final String hashTag, Uri path,
                                final CallbackManager callbackManager, final FacebookCallback facebookCallback) {

        // Glide loads asynchronously, so the method returns before the dialog opens, and a failed
        // load opens no dialog. hashTag is not used on this path.
        Glide.with(context)
                .load(path)
                .asBitmap()
                .override(500, 500)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {


                        SharePhoto photo = new SharePhoto.Builder()
                                .setBitmap(resource)
                                .setCaption(wishName)
                                .build();

                        SharePhotoContent content = new SharePhotoContent.Builder()
                                .addPhoto(photo)
                                .build();

                        // The Context must be an Activity, or this cast throws ClassCastException.
                        ShareDialog shareDialog = new ShareDialog((Activity) context);
                        shareDialog.show(content);
                        // facebookCallback fires only if the calling Activity passes its
                        // onActivityResult data to callbackManager.
                        shareDialog.registerCallback(callbackManager, facebookCallback);
                    }
                });


    }

    /**
     * For example, hashTag "cake,shoes" becomes "#cake #shoes". A null hashTag throws
     * NullPointerException before any dialog opens.
     */
    public void shareOnFacebook(final Context context, final String wishName, final String hashTag, String desc, final String path,
                                final CallbackManager callbackManager, final FacebookCallback facebookCallback) {

        // Turns a comma-separated tag list into space-separated hashtags
        String hashTagText = "#" + hashTag.replaceAll(",", " #");

        ShareHashtag shareHashtag = new ShareHashtag.Builder()
                .setHashtag(hashTagText)
                .build();

        // The content URL is the same fixed site for every call, while the title, description and
        // image parsed from path change per wish.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentTitle(wishName)
                .setContentDescription(desc)
                .setShareHashtag(shareHashtag)
                .setContentUrl(Uri.parse("http://share-site.example"))
                .setImageUrl(Uri.parse(path))
                .build();


        ShareDialog shareDialog = new ShareDialog((Activity) context);
        shareDialog.show(shareLinkContent);
        shareDialog.registerCallback(callbackManager, facebookCallback);
    }

    /**
     * Builds an ACTION_VIEW intent for the profile's link URI, and the caller starts it.
     */
    public Intent getOpenFacebookIntent(Profile profile) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, profile.getLinkUri());
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, profile.getLinkUri());
        }
        return intent;
    }
}
