/*
 * Stand-in for the Google Maps SDK (Google Play services), which cannot be had here:
 * the callback SupportMapFragment.getMapAsync answers with the map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
