/*
 * Shows nearby wishes as pictured markers on a Google map, with filter buttons that change which
 * markers are visible. Once the map is ready, the fragment asks HomePresenter for nearby wishes.
 * Each item the returned Observable emits becomes a marker through showMarker, and each marker is
 * stored with its wish in a static map that the presenter reads when filtering and when an info
 * window is clicked. The static fetchingResults flag stops a second fetch while one is running.
 * The filter buttons are disabled during a fetch or a filter change and are enabled again in the
 * matching callback.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.HomeMap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvoza.ggn_mk_prm.wishdrop.Features.Profile.ProfileModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropPager.WishDropPagerActivity;
import com.melvoza.ggn_mk_prm.wishdrop.Internal.Base.CurrentLocFragment;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils.ImageLoader;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.melvoza.ggn_mk_prm.wishdrop.Widgets.ProgressButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends CurrentLocFragment implements OnMapReadyCallback, View.OnClickListener, HomeView {

    /**
     * Static, so the map and the caches below outlive one fragment instance and are shared by
     * every instance; a recreated fragment can redraw the cached wishes before fetching again.
     */
    private static GoogleMap googleMap;
    /**
     * Links each marker on the map to its wish. getInfoContents reads it, showMarker fills it, and
     * clearCacheWishes empties it; it stays null until initNearByWishesListMarkersList runs.
     */
    private static ConcurrentHashMap<Marker, WishDropModel> nearByWishesListMarkers;
    /**
     * Marker icons keyed by wish id, created together with the marker map and exposed to the
     * presenter through getBitmapDescriptorList.
     */
    private static ConcurrentHashMap<String, BitmapDescriptor> bitmapDescriptor;
    /**
     * True from the start of fetchResults until onComplete or errorInFetchingResults; while it is
     * set, fetchResults does nothing.
     */
    private static boolean fetchingResults = false;
    private ProgressButton btnAll;
    private ProgressButton btnPublic;
    private ProgressButton btnPrivate;
    private ProgressButton btnFriend;
    /**
     * The filter button whose filter the map currently shows; getting selected or losing selection
     * is left to the button's setSelectedButton.
     */
    private ProgressButton clickedButton;
    /** Set by a fetch that starts while a filter other than All is shown. */
    private boolean filtered;
    /** Set while getInfoContents builds a window: a picture from the cache arrives then and is in it already. */
    private boolean drawingInfoWindow;
    private HomePresenter homePresenter;
    private SupportMapFragment mapFragment;
    /**
     * Receives the wishes of one fetch: each item becomes a marker, and completion or error ends
     * the fetch and gives the buttons back.
     */
    Observer<WishDropModel> nearByWishesObserver = new Observer<WishDropModel>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(WishDropModel m) {
            // Marker creation is asynchronous, so the marker may appear after onComplete has
            // already run.
            showMarker(m);
        }

        @Override
        public void onError(Throwable e) {
            // Only the message is passed on; the Throwable itself is dropped.
            errorInFetchingResults(e.getMessage());
        }

        @Override
        public void onComplete() {
            // Reached only after every item of the fetch has been handed to showMarker. It leaves
            // the All button idle and current, and it enables the buttons that fetchResults
            // disabled.
            enableFilterButtons(true);
            btnAll.startLoading();
            if (clickedButton != null)
                clickedButton.setSelectedButton(false);
            btnAll.stopLoading();
            enableFilterButtons(true);
            clickedButton = btnAll;
            // The map still shows the filter that was on before the fetch: show what All shows.
            if (filtered)
                getPresenter().showFilteredMarkers(ShownTo.ALL, new CallBackG<Boolean>() {
                    @Override
                    public void CallBackG(Boolean output) {
                    }
                });

            // Cleared last, so a refetch requested from the ALL filter callback above is still
            // ignored if that callback runs synchronously.
            fetchingResults = false;
        }
    };
    /**
     * True until the first non-null location has centred the camera, so the map follows the user
     * only once per fragment instance.
     */
    private boolean fromNavigation = true;

    public HomePresenter getPresenter() {
        return homePresenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The presenter gets this fragment as its HomeView, so it can call back into the map,
        // marker and button methods below.
        homePresenter = new HomePresenter(this);

        // The check keeps a second register call from throwing when onCreateView runs again on the
        // same instance; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);


        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        setUpshowMapFilterButtons(view);
        // The buttons are set up first because onMapReady and the fetch that follows it use
        // btnAll.
        mapFragment.getMapAsync(this);


        return view;
    }

    /**
     * The All button is labelled "Public" and starts out selected and current. The separate Public
     * button is hidden, so the visible choices are that button, Personal and Friends.
     */
    private void setUpshowMapFilterButtons(View view) {
        btnAll = view.findViewById(R.id.btnAll);
        btnAll.getButton().setText("Public");
        btnAll.setSelectedButton(true);
        clickedButton = btnAll;
        btnAll.stopLoading();

        btnPublic = view.findViewById(R.id.btnPublic);
        btnPublic.getButton().setText("Public");
        btnPublic.setVisibility(View.GONE);
        btnPrivate = view.findViewById(R.id.btnPrivate);
        btnPrivate.getButton().setText("Personal");
        btnFriend = view.findViewById(R.id.btnFriends);
        btnFriend.getButton().setText("Friends");

        btnAll.getButton().setOnClickListener(this);
        btnPublic.getButton().setOnClickListener(this);
        btnPrivate.getButton().setOnClickListener(this);
        btnFriend.getButton().setOnClickListener(this);
    }

    /**
     * Changes only the enabled state of the inner buttons; their loading and selection state stays
     * as it is.
     */
    private void enableFilterButtons(boolean enable) {
        btnAll.getButton().setEnabled(enable);
        btnPublic.getButton().setEnabled(enable);
        btnPrivate.getButton().setEnabled(enable);
        btnFriend.getButton().setEnabled(enable);
    }

    @Override
    public Context getActivityG() {
        return getActivity();
    }

    @Override
    public void onMapReady(GoogleMap map) {

        googleMap = map;
        getPresenter().updateMyLocationButton(mapFragment);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(final Marker marker) {
                    // Returning null keeps the default window frame, so the Maps library asks
                    // getInfoContents for the inner view.
                    return null;

                }

                @Override
                public View getInfoContents(final Marker marker) {

                    // The adapter can outlive the fragment's attachment; with no activity there is
                    // nothing to inflate with.
                    if (getActivity() == null) {
                        return null;
                    }
                    @SuppressLint("InflateParams") View v = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window,
                            null);

                    try {
                        // A marker that is not in the cache, for example after clearCacheWishes,
                        // is removed from the map and gets no window.
                        if (nearByWishesListMarkers.get(marker) == null) {
                            marker.remove();
                            return null;
                        }

                        WishDropModel markerTag = nearByWishesListMarkers.get(marker);

                        TextView tvTitle = v.findViewById(R.id.tvTitle);
                        TextView tvName = v.findViewById(R.id.tvName);
                        TextView tvDesc = v.findViewById(R.id.tvDesc);
                        TextView tvTime = v.findViewById(R.id.tvTime);
                        TextView tvcommentCount = v.findViewById(R.id.tvcommentCount);
                        TextView tvLikeCount = v.findViewById(R.id.tvLikeCount);
                        ImageView imgUserimg = v.findViewById(R.id.imgUserimg);
                        ImageView imgDrop = v.findViewById(R.id.imgDrop);

                        if (markerTag.getUserProfile() != null)
                            tvName.setText(markerTag.getUserProfile().getName());
                        tvTitle.setText(markerTag.getWishName());
                        tvDesc.setText(markerTag.getDescription());
                        // Counts appear in brackets, so 5 comments show as "(5)".
                        tvcommentCount.setText(String.format("(%s)", markerTag.getTotalComments()));
                        tvLikeCount.setText(String.format("(%s)", markerTag.getTotalLikes()));

                        // The heart icon is filled when the current user has liked the wish and
                        // empty when not.
                        tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(markerTag.isLiked() ? R.mipmap.ic_like_fill : R.mipmap.ic_like_empty, 0, 0, 0);

                        // The Maps library draws an info window as a still snapshot of this view,
                        // so an image that loads later shows up only if the window is hidden and
                        // shown again. The flag tells a callback that fires during this build, for
                        // example from a cached image, not to redraw, because its image is already
                        // in the view.
                        drawingInfoWindow = true;
                        // The avatar is only requested when a profile exists with a non-empty
                        // picture path; for a wish without a profile the name field is also left
                        // empty.
                        if (markerTag.getUserProfile() != null && !markerTag.getUserProfile().getProfile_pic().isEmpty()) {
                            ImageLoader.getInstance().setRoundImageWithColor(getActivity(), markerTag.getUserProfile().getProfile_pic(), imgUserimg, 70, markerTag.getUserProfile().getColor(), new CallBackG<Bitmap>() {
                                @Override
                                public void CallBackG(Bitmap output) {
                                    // Redraws only a window that is still open; hiding and showing
                                    // it calls getInfoContents again, which builds a fresh view.
                                    if (!drawingInfoWindow && marker.isInfoWindowShown()) {
                                        marker.hideInfoWindow();
                                        marker.showInfoWindow();
                                    }

                                }

                            });
                        }

                        // The drop image is requested at size 200, and the callback puts the
                        // bitmap into this view itself before any redraw.
                        ImageLoader.getInstance().setImageResized(getActivity(), markerTag.getImage(), 200, new CallBackG<Bitmap>() {
                            @Override
                            public void CallBackG(Bitmap output) {

                                imgDrop.setImageBitmap(output);
                                if (!drawingInfoWindow && marker.isInfoWindowShown()) {
                                    marker.hideInfoWindow();
                                    marker.showInfoWindow();
                                }

                            }

                        });

                        // Set after both image requests, so a failure inside them skips the time
                        // but still returns the partly filled view.
                        tvTime.setText(markerTag.getStartDate());
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    // Cleared outside the try block, so a failure in the block cannot leave later
                    // image callbacks believing a window is still being built.
                    drawingInfoWindow = false;
                    return v;
                }
            });

            // The presenter resolves the tapped marker, and openDropDetails is the view method
            // that opens the wish pager.
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(final Marker marker) {
                    getPresenter().infoWindowClicked(marker);
                }
            });

            displayLocation();


            // With cached wishes, the stored markers are shown again under the All filter before
            // the fresh fetch, so the map is not empty while the fetch runs.
            if (nearByWishesListMarkers != null && !nearByWishesListMarkers.isEmpty()) {
                //try to show the markers first
                fetchingResults = true;
                btnAll.startLoading();

                getPresenter().showFilteredMarkers(ShownTo.ALL, new CallBackG<Boolean>() {
                    @Override
                    public void CallBackG(Boolean output) {
                        if (clickedButton != null)
                            clickedButton.setSelectedButton(false);
                        btnAll.stopLoading();
                        enableFilterButtons(true);
                        clickedButton = btnAll;
                    }
                });
                // Cleared before fetchResults, which would return at once while the flag is still
                // set, so a new fetch always follows the redraw.
                fetchingResults = false;
                fetchResults(null);
            } else if (!fetchingResults) {
                // Without cached markers, a fetch starts unless one is already running, for
                // example one started from getCurrentLocationG.
                fetchResults(null);
            }


        }
    }


    @Override
    public void openDropDetails() {
        WishDropPagerActivity.start(getActivity());
    }

    /**
     * Builds a marker icon: the wish picture inside a circle tinted with the given color, laid out
     * at its natural size and captured through the view's drawing cache. The bitmap comes back
     * from the finally block, so it is null when inflating or measuring fails before the cache is
     * read; a failed tint only leaves the default circle.
     */
    private Bitmap getMarkerDrawable(Bitmap bmp, int color) {
        Bitmap bm = null;
        try {
            View marker = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_marker, null);
            FrameLayout layoutColor = marker.findViewById(R.id.layoutColor);
            LinearLayout layoutMain = marker.findViewById(R.id.layoutMain);
            ImageView imgMarker = marker.findViewById(R.id.imgMarker);
            try {
                Drawable mDrawable = getActivity().getResources().getDrawable(R.drawable.white_circle);
                Drawable wrappedDrawable = DrawableCompat.wrap(mDrawable);
                DrawableCompat.setTint(wrappedDrawable, color);
                layoutColor.setBackground(wrappedDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imgMarker.setImageBitmap(bmp);
            // UNSPECIFIED specs let the layout take its content's size, because the inflated view
            // has no parent to measure against.
            layoutMain.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            layoutMain.layout(0, 0, layoutMain.getMeasuredWidth(), layoutMain.getMeasuredHeight());

            layoutMain.setDrawingCacheEnabled(true);
            layoutMain.buildDrawingCache();
            // The returned bitmap is the view's drawing cache rather than a separate copy.
            bm = layoutMain.getDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                return bm;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;


    }

    /**
     * Does nothing when the map is not ready; the wish is then not cached either, so it gets no
     * marker until the next fetch.
     */
    private void showMarker(final WishDropModel nearbyWish) {
        try {
            if (googleMap != null) {
                ImageLoader.getInstance().smallRoundImagewithCallBack(getActivity(), nearbyWish.getImage(), new CallBackG<Bitmap>() {
                    @Override
                    public void CallBackG(final Bitmap output) {
                        // A new Handler belongs to the looper of the thread running the image
                        // callback; the marker is built in a later message on that looper, not
                        // inside the loader's callback.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The circle takes the owner's profile color, or white when
                                    // the wish has no profile.
                                    Bitmap bitmap = getMarkerDrawable(output, nearbyWish.getUserProfile() != null ? nearbyWish.getUserProfile().getColor() : Color.WHITE);
                                    if (bitmap != null) {
                                        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);

                                        // Anchor (0, 1) puts the icon's bottom-left corner on the
                                        // wish position. Every wish gets a marker, but only
                                        // unexpired public ones start visible, so the
                                        // filters can switch them later.
                                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                                .icon(bd).anchor(0, 1)
                                                .position(nearbyWish.getLatLng())
                                                .visible(!nearbyWish.isExpired() && nearbyWish.getShownTo().equals(ShownTo.PUBLIC)));

                                        // Each wish id maps to the icon of its newest marker; a
                                        // later fetch of the same wish overwrites it, while the
                                        // marker map gains a new entry for the new marker.
                                        bitmapDescriptor.put(nearbyWish.getWishId(), bd);
                                        nearByWishesListMarkers.put(marker, nearbyWish);
                                    }
                                } catch (Exception | Error e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public ConcurrentHashMap<String, BitmapDescriptor> getBitmapDescriptorList() {
        return bitmapDescriptor;
    }

    /**
     * Static, so it can clear the shared caches without a fragment; the maps themselves stay
     * allocated, and markers already drawn stay on the map.
     */
    public static void clearCacheWishes() {
        if (nearByWishesListMarkers != null) {
            nearByWishesListMarkers.clear();
        }
        if (bitmapDescriptor != null) {
            bitmapDescriptor.clear();
        }

    }

    @Override
    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    @Override
    public ConcurrentHashMap<Marker, WishDropModel> getNearByWishesListMarkers() {
        return nearByWishesListMarkers;
    }

    @Override
    public void initNearByWishesListMarkersList() {
        // Both maps are created together, guarded only by the marker map being null.
        if (nearByWishesListMarkers == null) {
            nearByWishesListMarkers = new ConcurrentHashMap<>();
            bitmapDescriptor = new ConcurrentHashMap<>();
        }
    }


    @Override
    public void getCurrentLocationG(Location location) {
        if (googleMap != null && fromNavigation) {
            if (location != null) {
                // Zoom 16 shows a few streets around the user.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
                stopLocationUpdates();
                fromNavigation = false;
            }

            // Starts a fetch only when no wish is cached and none is running, for locations that
            // arrive after onMapReady.
            if (nearByWishesListMarkers == null || nearByWishesListMarkers.isEmpty()) {
                if (!fetchingResults)
                    fetchResults(null);
            }
        }

    }

    @Override
    public void errorInFetchingResults(String error) {
        fetchingResults = false;
        if (nearByWishesListMarkers != null && !nearByWishesListMarkers.isEmpty())
            displayLocation();
        if (clickedButton != null)
            clickedButton.setSelectedButton(false);
        btnAll.stopLoading();
        enableFilterButtons(true);
        clickedButton = btnAll;
    }

    /**
     * All callers here pass null, so the presenter is asked for nearby wishes with no location.
     */
    private void fetchResults(Location location) {
        try {
            if (!fetchingResults) {
                if (clickedButton != null)
                    clickedButton.setSelectedButton(false);
                // Records whether a filter other than All was on, so onComplete can switch the map
                // back to All.
                filtered = clickedButton != btnAll;
                clickedButton = btnAll;
                btnAll.startLoading();
                enableFilterButtons(false);
                // Set before the presenter call, so an event that arrives during the request
                // cannot start a second fetch.
                fetchingResults = true;

                getPresenter().getNearByWishes(location);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void addSubscriberForNearByDrops(Observable<WishDropModel> myObservableG) {
        myObservableG.subscribe(nearByWishesObserver);
    }

    @Override
    public void onClick(View view) {
        // Buttons stay disabled until the chosen filter's callback runs; the clicked button only
        // becomes clickedButton inside that callback.
        enableFilterButtons(false);
        if (clickedButton != null)
            clickedButton.setSelectedButton(false);
        switch (view.getId()) {
            case R.id.btnAll:
                btnAll.startLoading();
                // PUBLIC is also the only shownTo value that makes a new marker visible.
                getPresenter().showFilteredMarkers(ShownTo.ALL, new CallBackG<Boolean>() {
                    @Override
                    public void CallBackG(Boolean output) {
                        btnAll.stopLoading();
                        enableFilterButtons(true);
                        clickedButton = btnAll;


                    }
                });
                break;
            case R.id.btnFriends:
                btnFriend.startLoading();
                getPresenter().showFilteredMarkers(ShownTo.FRIENDS, new CallBackG<Boolean>() {
                    @Override
                    public void CallBackG(Boolean output) {
                        btnFriend.stopLoading();
                        enableFilterButtons(true);
                        clickedButton = btnFriend;


                    }
                });
                break;
            case R.id.btnPrivate:
                btnPrivate.startLoading();
                getPresenter().showFilteredMarkers(ShownTo.PRIVATE, new CallBackG<Boolean>() {
                    @Override
                    public void CallBackG(Boolean output) {
                        btnPrivate.stopLoading();
                        enableFilterButtons(true);
                        clickedButton = btnPrivate;

                    }
                });
                break;
            case R.id.btnPublic:
                btnPublic.startLoading();
                getPresenter().showFilteredMarkers(ShownTo.PUBLIC, new CallBackG<Boolean>() {
                    @Override
                    public void CallBackG(Boolean output) {
                        btnPublic.stopLoading();
                        enableFilterButtons(true);
                        clickedButton = btnPublic;


                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Any wish update posted on EventBus refetches every nearby wish on the main thread, and is
     * ignored while a fetch is running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWishUpdated(WishDropModel wishDropModel) {
        fetchResults(null);
    }

    /**
     * A profile change also refetches, so the names, pictures and colors in markers and info
     * windows come from fresh wishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileUpdated(ProfileModel profileModel) {
        fetchResults(null);
    }


}
