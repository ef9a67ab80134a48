/*
 * Stand-in for the Google Maps SDK (Google Play services), which cannot be had here:
 * a camera move, made by CameraUpdateFactory and handed to GoogleMap.animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
