/*
 * Wraps Glide image loads behind one shared instance, so callers use getInstance() and pick a
 * method by where the result should go: drawn into an ImageView, or handed to a CallBackG as a
 * Bitmap. The String-taking methods first turn a relative path into a full address by prefixing a
 * fixed server base whenever the text lacks "http". The Uri methods load the Uri as given. Round
 * variants crop to a circle with CropCircleTransformation, and the coloured ones paint a tinted
 * circle from setTint behind the image. Every load except the blur caches both source and resized
 * data on disk.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

public class ImageLoader {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final ImageLoader ourInstance = new ImageLoader();


    public static ImageLoader getInstance() {
        return ourInstance;
    }

    private ImageLoader() {
    }

    /**
     * Fetches the image as a Bitmap for a height x height target and passes it to the callback.
     * dontTransform skips Glide's default fitting, so the bitmap is not cropped to that square.
     * The callback is not called on failure or on a null resource.
     */
    public void setImageResized(Context con, String url, final int height, final CallBackG<Bitmap> callBackG) {
        // Any string without "http" is treated as a relative server path, so "u/5.jpg" becomes the
        // base followed by "u/5.jpg". url must not be null, because contains is called on it.
        if (!url.contains("http")) {
            url = "http://media.sample-host.example/app/" + url;
        }
        Glide.with(con)
                .load(url)
                .asBitmap()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>(height, height) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        if (resource != null)
                            callBackG.CallBackG(resource);
                    }
                });
    }

    /**
     * Same sizing as the callback form, but override makes Glide decode at height x height, and
     * the result is set straight into imageView.
     */
    public void setImageResized(Context con, String url, final int height, final ImageView imageView) {
        if (!url.contains("http")) {
            url = "http://media.sample-host.example/app/" + url;
        }
        Glide.with(con)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(height, height)
                .dontTransform()
                .into(imageView);
    }

    /**
     * Loads a local or content Uri into an 800 x 800 target, center-cropped so the callback
     * receives a bitmap filling that square; Uris are never prefixed.
     */
    public void setImageResizedUri(Context con, Uri url, final CallBackG<Bitmap> callBackG) {
        Glide.with(con)
                .load(url)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)

                .into(new SimpleTarget<Bitmap>(800, 800) {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                GlideAnimation glideAnimation) {
                        callBackG.CallBackG(resource);
                    }
                });
    }

    /**
     * Shows dummy_img while loading and on error, then draws the image decoded at size x size and
     * cropped to a circle.
     */
    public void setRoundImage(Context con, String url, ImageView imageView, int size) {
        if (!url.contains("http")) {
            url = "http://media.sample-host.example/app/" + url;
        }
        Glide.with(con)
                .load(url)
                .asBitmap()
                .error(R.drawable.dummy_img)
                .placeholder(R.drawable.dummy_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(size, size)
                .transform(new CropCircleTransformation(con))
                .into(imageView);
    }

    /**
     * Combines a tinted circle background with a circular image. The background is set before the
     * load starts, so the colour shows while loading_image_round is the placeholder. dontAnimate
     * makes the final bitmap replace the placeholder without a crossfade.
     */
    public void setRoundImageWithColorWithPlaceHolder(Context con, String url, ImageView imageView, int size, int colorCode) {
        // If building the tint fails, the error is only logged, so the image still loads.
        try {
            imageView.setBackground(setTint(con, colorCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty url shows dummy_img at once, but the method does not return: the prefixed base
        // path is still requested, and Glide's placeholder and error drawables then take over the
        // view.
        if (url.isEmpty()) {
            imageView.setImageResource(R.drawable.dummy_img);
        }
        if (!url.contains("http")) {
            url = "http://media.sample-host.example/app/" + url;
        }
        Glide.with(con)
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.loading_image_round)
                .error(R.drawable.dummy_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(size, size)
                .dontAnimate()
                .transform(new CropCircleTransformation(con))
                .into(imageView);
    }

    /**
     * Same steps as the placeholder variant, except that no loading drawable is given; only the
     * error case shows dummy_img.
     */
    public void setRoundImageWithColor(Context con, String url, ImageView imageView, int size, int colorCode) {
        try {
            imageView.setBackground(setTint(con, colorCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (url.isEmpty()) {
            imageView.setImageResource(R.drawable.dummy_img);
        }
        if (!url.contains("http")) {
            url = "http://media.sample-host.example/app/" + url;
        }
        Glide.with(con)
                .load(url)
                .asBitmap()
                .error(R.drawable.dummy_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(size, size)
                .dontAnimate()
                .transform(new CropCircleTransformation(con))
                .into(imageView);
    }

    /**
     * Draws the circular image into imageView and also passes the decoded bitmap to callBackG
     * through a RequestListener. Unlike the two overloads above, it has no empty-url check and no
     * dontAnimate.
     */
    public void setRoundImageWithColor(Context con, String url, ImageView imageView, int size, int colorCode, final CallBackG<Bitmap> callBackG) {
        try {
            imageView.setBackground(setTint(con, colorCode));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!url.contains("http")) {
            url = "http://media.sample-host.example/app/" + url;
        }
        Glide.with(con)
                .load(url)
                .asBitmap()
                .error(R.drawable.dummy_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(size, size)
                .transform(new CropCircleTransformation(con))
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide go on to show the error drawable; the
                        // callback is not told of the failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The bitmap passed here has already been through the circle transform.
                        // Returning false lets Glide still set it on imageView.
                        callBackG.CallBackG(resource);

                        return false;
                    }
                })
                .into(imageView);
    }


    /**
     * Returns the white_circle drawable wrapped by DrawableCompat with color applied as its tint;
     * the round-image methods use it as the view background.
     */
    public Drawable setTint(Context context, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.white_circle));
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    /**
     * Loads a circular 70 x 70 bitmap for a callback. When con is null, nothing happens and the
     * callback is never called. On failure the callback still gets a bitmap, taken from the
     * dummy_img error drawable, which the cast requires to be a BitmapDrawable.
     */
    public void smallRoundImagewithCallBack(Context con, String url, final CallBackG<Bitmap> callBackG) {
        if (!url.contains("http")) {
            url = "http://media.sample-host.example/app/" + url;
        }
        if (con != null) {
            Glide.with(con)
                    .load(url)
                    .asBitmap()
                    .error(R.drawable.dummy_img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new CropCircleTransformation(con))
                    .into(new SimpleTarget<Bitmap>(70, 70) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            callBackG.CallBackG(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            callBackG.CallBackG(((BitmapDrawable) errorDrawable).getBitmap());
                        }
                    });
        }
    }


    /**
     * Uri counterpart of the 70 x 70 round callback load. A null Uri skips the load, and unlike
     * the String form, a failure does not reach the callback.
     */
    public void smallRoundImagewithCallBack(Context con, Uri url, final CallBackG<Bitmap> callBackG) {
        if (url != null) {
            Glide.with(con)
                    .load(url)
                    .asBitmap()
                    .placeholder(R.drawable.dummy_img)
                    .error(R.drawable.dummy_img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new CropCircleTransformation(con))
                    .into(new SimpleTarget<Bitmap>(70, 70) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            callBackG.CallBackG(resource);
                        }

                    });
        }
    }

    /**
     * Draws a Uri into imageView as a 70 x 70 circle, showing loading_image_round while waiting; a
     * null Uri leaves the view unchanged.
     */
    public void smallRoundImagewithCallBack2(Context con, Uri url, ImageView imageView) {
        if (url != null) {
            Glide.with(con)
                    .load(url)
                    .asBitmap()
                    .placeholder(R.drawable.loading_image_round)
                    .error(R.drawable.dummy_img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(70, 70)
                    .dontAnimate()
                    .transform(new CropCircleTransformation(con))
                    .into(imageView);
        }
    }

    /**
     * Shows a blurred thumbnail: the image is decoded at 150 x 150, center-cropped, then blurred
     * by BlurTransformationG. bitmapTransform replaces the transformation set by centerCrop(), so
     * the CenterCrop passed to it is what keeps the crop before the blur. No disk cache strategy
     * is set here, unlike the other loads.
     */
    public void setImageGlideBlur(Context con, String url, ImageView imageView) {



        if (!url.contains("http")) {
            url = "http://media.sample-host.example/app/" + url;
        }
        Glide.with(con)
                .load(url)
                .centerCrop()
                .override(150, 150)
                .bitmapTransform(new CenterCrop(con), new BlurTransformationG(con))
                .into(imageView);
    }

}
