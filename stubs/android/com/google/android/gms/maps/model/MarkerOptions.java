/*
 * Stand-in for the Google Maps SDK (Google Play services), which cannot be had here:
 * what GoogleMap.addMarker draws.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private BitmapDescriptor icon;
    private LatLng position;
    private boolean visible = true;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Accepted and not kept: the stand-in lists whole icons, with no point to pin. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }
}
