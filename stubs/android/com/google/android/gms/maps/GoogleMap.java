/*
 * Stand-in for the Google Maps SDK's GoogleMap (Google Play services), which cannot be had here.
 * It draws no tiles: the map view lists the icon of each visible marker, top to bottom in the
 * order the markers were added. A tap on an icon shows that marker's info window right under it
 * (the InfoWindowAdapter's view; a second tap hides it), and a tap on the window calls the
 * OnInfoWindowClickListener. One info window is shown at a time, as on the real map.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {

    public interface InfoWindowAdapter {
        /** The whole window for marker, or null to use getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The window's contents for marker, or null for no window. */
        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** The marker icons, each followed by its info window while that is shown. */
    private final LinearLayout markerList;
    private final View myLocationButton;
    private final UiSettings uiSettings = new UiSettings(this);
    /** The markers on this map with their icon views, in the order added. */
    private final Map<Marker, ImageView> icons = new LinkedHashMap<>();
    private Marker infoWindowMarker;
    private View infoWindow;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private boolean myLocationEnabled;
    /** Kept only: the list has no viewport for the camera to move. */
    private CameraUpdate camera;

    GoogleMap(LinearLayout markerList, View myLocationButton) {
        this.markerList = markerList;
        this.myLocationButton = myLocationButton;
        updateMyLocationButton();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Unlike the real map, this only shows or hides the button: it checks no location permission
     * and never throws SecurityException.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateMyLocationButton();
    }

    void updateMyLocationButton() {
        myLocationButton.setVisibility(myLocationEnabled && uiSettings.myLocationButtonEnabled ? View.VISIBLE : View.GONE);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * The position in options is never read: icons are listed in the order they are added, while
     * the real map places each marker at its LatLng.
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this);
        ImageView icon = new ImageView(markerList.getContext());
        if (options.getIcon() != null)
            icon.setImageBitmap(options.getIcon().getBitmap());
        icon.setVisibility(options.isVisible() ? View.VISIBLE : View.GONE);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInfoWindowShown(marker))
                    hideInfoWindow(marker);
                else
                    showInfoWindow(marker);
            }
        });
        markerList.addView(icon);
        icons.put(marker, icon);
        return marker;
    }

    /** Removes every marker (and the info window shown). */
    public void clear() {
        for (Marker marker : new ArrayList<>(icons.keySet()))
            removeMarker(marker);
    }

    // The four calls below serve Marker, which lives in another package.

    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        ImageView icon = icons.remove(marker);
        if (icon != null)
            markerList.removeView(icon);
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    /**
     * Asks the adapter for the window each time, as the real map does. With no adapter, or when
     * it returns no view, nothing is shown (these markers have no title for a default window).
     */
    public void showInfoWindow(final Marker marker) {
        ImageView icon = icons.get(marker);
        if (icon == null || icon.getVisibility() != View.VISIBLE || infoWindowAdapter == null)
            return;
        hideInfoWindow(infoWindowMarker);
        View content = infoWindowAdapter.getInfoWindow(marker);
        if (content == null)
            content = infoWindowAdapter.getInfoContents(marker);
        // The adapter may have removed the marker meanwhile.
        if (content == null || !icons.containsKey(marker))
            return;
        FrameLayout window = new FrameLayout(markerList.getContext());
        // The adapter's view is added live, so views inside it can take taps and change later. The
        // real map draws the window as a still image and reports only taps on the window as a
        // whole.
        window.addView(content);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null)
                    onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        markerList.addView(window, markerList.indexOfChild(icon) + 1);
        infoWindowMarker = marker;
        infoWindow = window;
    }

    public void hideInfoWindow(Marker marker) {
        if (isInfoWindowShown(marker)) {
            markerList.removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }
}
