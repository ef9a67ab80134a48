/*
 * Stand-in for the Google Maps SDK (Google Play services), which cannot be had here:
 * the map's control settings.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private final GoogleMap map;
    /** On by default, as on the real map; shown only while my-location is enabled too. */
    boolean myLocationButtonEnabled = true;
    /** Kept only: the stand-in draws no map toolbar. */
    private boolean mapToolbarEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.updateMyLocationButton();
    }
}
