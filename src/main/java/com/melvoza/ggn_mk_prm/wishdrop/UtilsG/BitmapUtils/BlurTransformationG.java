/*
 * Glide calls transform on each loaded bitmap; the blurred result always keeps the source's own
 * width and height, so outWidth and outHeight play no part. getId names the effect for Glide's
 * cache key.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * A cheap blur: the bitmap is shrunk to an eighth of its size and scaled back up with filtering.
 */
public class BlurTransformationG extends BitmapTransformation {

    private static final int SAMPLING = 8;

    public BlurTransformationG(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Math.max keeps each side at least one pixel: a 5x200 source becomes 1x25 rather than
        // 0x25, which createScaledBitmap would reject.
        Bitmap small = Bitmap.createScaledBitmap(toTransform,
                Math.max(1, width / SAMPLING), Math.max(1, height / SAMPLING), true);
        Bitmap result = Bitmap.createScaledBitmap(small, width, height, true);
        // The small copy is recycled only when it is neither the input nor the output, since
        // createScaledBitmap can hand back its argument when the size is unchanged.
        if (small != toTransform && small != result) {
            small.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // SAMPLING is part of the cache key, so changing the factor gives new keys instead of
        // reusing earlier blurred results.
        return "BlurTransformationG(" + SAMPLING + ")";
    }
}
