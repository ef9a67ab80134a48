/*
 * Stand-in for the Google Maps SDK (Google Play services), which cannot be had here:
 * a marker on a GoogleMap. Equality is identity (the app keys a map on markers).
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map) {
        this.map = map;
    }

    public void remove() {
        map.removeMarker(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }
}
