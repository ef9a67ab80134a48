/*
 * Stand-in for the Google Maps SDK (Google Play services), which cannot be had here:
 * a marker icon, made by BitmapDescriptorFactory.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** For GoogleMap (another package), which draws it. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
