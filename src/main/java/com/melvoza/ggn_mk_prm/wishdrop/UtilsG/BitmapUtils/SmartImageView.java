/*
 * A FrameLayout that stacks a RatioImageView, wrapped in a vertical LinearLayout, under a small
 * centred ProgressBar and fills the image with Glide. Every public setter funnels into load with
 * its own size, crop and spinner flags. load prefixes relative paths, sets the scale type and
 * builds a Glide request with an error drawable and full disk caching. The request listener hides
 * the spinner once loading succeeds or fails. RatioImageView lets callers fix the image's height
 * as a multiple of its width.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melvoza.ggn_mk_prm.wishdrop.R;

/**
 * An image loaded from a URL with a spinner over it while it loads. The image sits in a
 * LinearLayout (callers set LinearLayout.LayoutParams on it); a relative path is taken from the
 * media host, as ImageLoader does, and dummy_img shows when loading fails.
 */
public class SmartImageView extends FrameLayout {

    private RatioImageView imageView;
    private ProgressBar progressBar;

    public SmartImageView(Context context) {
        this(context, null);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout imageHolder = new LinearLayout(context);
        imageHolder.setOrientation(LinearLayout.VERTICAL);
        imageView = new RatioImageView(context);
        imageHolder.addView(imageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(imageHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The spinner starts hidden and is added after the image holder, so it is drawn on top of
        // it; load decides when it shows.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public RatioImageView getImageView() {
        return imageView;
    }

    public void setImageURL(String url) {
        // A width and height of 0 mean no override, so Glide sizes the image to the view.
        load(url, 0, 0, false, true);
    }

    public void setImageURLresize(String url, int width, int height) {
        load(url, width, height, false, true);
    }

    public void setImageURLresizeWithoutLoading(String url, int width, int height) {
        // This sends the same request as setImageURLresize, but the spinner is set to GONE instead
        // of shown.
        load(url, width, height, false, false);
    }

    public void setImageURLCenterCrop(String url) {
        load(url, 0, 0, true, true);
    }

    /**
     * A sticker path such as "stickers/1.png", shown whole.
     */
    public void setStickerImage(String url) {
        load(url, 0, 0, false, true);
    }

    private void load(String url, int width, int height, boolean centerCrop, boolean showLoading) {
        // Any url that does not contain "http" is treated as a relative path and prefixed with the
        // media host, so full urls and paths such as stickers/1.png both work; url must not be
        // null.
        if (!url.contains("http")) {
            url = "http://media.sample-host.example/app/" + url;
        }
        progressBar.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        // The scale type is set on every call, so a centre-crop load does not carry over to a
        // later fit-centre one on the same view.
        imageView.setScaleType(centerCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);

        DrawableRequestBuilder<String> request = Glide.with(getContext())
                .load(url)
                .error(R.drawable.dummy_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // The override applies only when both sides are positive; a single positive size is
        // ignored.
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        // Glide's centerCrop crops the bitmap itself, matching the CENTER_CROP scale type set
        // above.
        if (centerCrop) {
            request = request.centerCrop();
        }
        // Both callbacks return false, so Glide still puts the image or the error drawable into
        // imageView; the callbacks only hide the spinner.
        request.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView);
    }

    /**
     * An ImageView that, once given a ratio, is as high as ratio times its width.
     */
    public static class RatioImageView extends AppCompatImageView {

        private float ratio;

        public RatioImageView(Context context) {
            super(context);
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
            // requestLayout makes the new ratio take effect on the next measure pass.
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // With a ratio set, the height is the width times ratio and the height spec is
            // ignored: width 400 and ratio 0.75 give 400x300. With the default ratio of 0, the
            // normal ImageView measurement applies.
            if (ratio > 0) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                setMeasuredDimension(width, (int) (width * ratio));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
