/*
 * Stand-in for the Google Maps SDK's SupportMapFragment (Google Play services), which cannot be
 * had here. Its view is a FrameLayout holding the marker list (scrollable) and, over it, a
 * RelativeLayout with the map controls: a placeholder view with id 1 and the my-location button,
 * an ImageView with id 2 at the top right (HomePresenter.updateMyLocationButton reaches the
 * button through view 1's parent and moves it).
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // A plain background colour fills the place where the real fragment draws map tiles.
        root.setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));

        ScrollView scrollView = new ScrollView(inflater.getContext());
        LinearLayout markerList = new LinearLayout(inflater.getContext());
        markerList.setOrientation(LinearLayout.VERTICAL);
        // Markers start below the controls that screens lay over the top of a map.
        markerList.setPadding(0, (int) (64 * inflater.getContext().getResources().getDisplayMetrics().density), 0, 0);
        scrollView.addView(markerList);
        root.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout controls = new RelativeLayout(inflater.getContext());
        View controlsAnchor = new View(inflater.getContext());
        controlsAnchor.setId(1);
        controls.addView(controlsAnchor, new RelativeLayout.LayoutParams(0, 0));
        ImageView myLocationButton = new ImageView(inflater.getContext());
        myLocationButton.setId(2);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        controls.addView(myLocationButton, buttonParams);
        root.addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        map = new GoogleMap(markerList, myLocationButton);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverMap();
    }

    /** Hands the map to callback on the main thread, once this fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Unlike the real fragment, which throws IllegalStateException when getMapAsync is called
        // off the main thread, this makes no thread check.
        pendingCallbacks.add(callback);
        deliverMap();
    }

    private void deliverMap() {
        if (getView() == null || pendingCallbacks.isEmpty())
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (getView() != null && !pendingCallbacks.isEmpty())
                    pendingCallbacks.remove(0).onMapReady(map);
            }
        });
    }
}
