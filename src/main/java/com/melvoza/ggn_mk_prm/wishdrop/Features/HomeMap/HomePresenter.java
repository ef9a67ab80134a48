/*
 * Drives the home map: fetches nearby wishes, reconciles them with the view's Marker-to-wish map,
 * and redraws markers for an audience filter. getNearByWishes hands the view an Observable of only
 * new or changed wishes, and the view subscribes to it and places them. showFilteredMarkers clears
 * the map and re-adds the shown entries under new Marker keys. Both keep their writes to that map,
 * and their work on the GoogleMap, on the main thread through Handler posts or observeOn.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.HomeMap;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.R;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.CallBackG;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.ApiManager;
import com.melvoza.ggn_mk_prm.wishdrop.WebService.AppController;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePresenter {
    HomeView homeView;
    public HomePresenter(HomeView homeView) {
        this.homeView = homeView;
    }

    public HomeView getView() {
        return homeView;
    }

    /**
     * Written by each getNearByWishes call and read by that call's request in getApiPath, which is
     * how the user id and coordinates reach the anonymous ApiManager.
     */
    String queryParams = "";


    /**
     * With a location at 12.5, 77.1 the suffix is
     * &user_id=<id>&latitude=12.5&longitude=77.1&distance=0, and with null both coordinates are
     * 0.0. Pending AppController requests are cancelled before the GET is sent, and failures reach
     * the view through errorInFetchingResults.
     */
    public void getNearByWishes(final Location location) {

        if (location != null) {
            queryParams = "&user_id=" + getView().getLocaldata().getUserid()
                    + "&latitude=" + location.getLatitude()
                    + "&longitude=" + location.getLongitude()
                    + "&distance=0";
        } else {
            queryParams = "&user_id=" + getView().getLocaldata().getUserid()
                    + "&latitude=0.0&longitude=0.0&distance=0";
        }

        AppController.getInstance().cancelPendingRequests("");
        new ApiManager() {
            @Override
            protected HashMap<String, String> getInputParams() {
                return null;
            }

            @Override
            protected String getApiPath() {
                return "https://web.service.example/app/wishdrop.php?wishdrop=get_nearby_wishes" + queryParams;
            }

            @Override
            protected void OnSuccess(Object responce) {
                try {
                    // The body must be a JSON object with a data array, and anything else throws
                    // into the catch below.
                    JSONObject jsonObject = new JSONObject(responce.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    getView().initNearByWishesListMarkersList();

                    // With no markers tracked, whatever is still drawn is stale, so the map is
                    // wiped first.
                    if(getView().getNearByWishesListMarkers().isEmpty()
                            && getView().getGoogleMap() !=null){

                        getView().getGoogleMap().clear();
                    }



                    // A count mismatch, such as 5 tracked markers against 7 returned wishes,
                    // clears the drawn map and calls clearCacheWishes. The marker map itself is
                    // left for the per-wish check below.
                    if (getView().getNearByWishesListMarkers().size()!=jsonArray.length()){

                        if(getView().getGoogleMap() !=null)
                            getView().getGoogleMap().clear();

                        HomeFragment.clearCacheWishes();
                    }


                    // Built here but run only when the view subscribes in
                    // addSubscriberForNearByDrops.
                    Observable<WishDropModel> myObservableG = Observable.create(new ObservableOnSubscribe<WishDropModel>() {
                        @Override
                        public void subscribe(final ObservableEmitter<WishDropModel> e) throws Exception {
                            // The marker map is touched on the main thread only
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Tracked entries are scanned in order. A compare match
                                        // marks the wish unchanged, and it is not emitted. An
                                        // entry with the same wish id that fails compare is
                                        // removed from the map and its Marker erased, and the wish
                                        // is emitted so it gets a fresh marker. A wish with no
                                        // matching id is emitted too. A failure during the scan
                                        // skips the wish through continue.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jobj = jsonArray.getJSONObject(i);
                                            WishDropModel nearbyWish = new WishDropModel().parseJson(jobj);
                                            boolean isExist = false;
                                            if (!getView().getNearByWishesListMarkers().isEmpty()) {
                                                try {
                                                    Iterator<Map.Entry<Marker, WishDropModel>> iterator = getView().getNearByWishesListMarkers().entrySet().iterator();

                                                    while (iterator.hasNext()) {
                                                        Map.Entry<Marker, WishDropModel> markerNearByWishesEntry = iterator.next();
                                                        if (nearbyWish.compare(markerNearByWishesEntry.getValue())) {
                                                            isExist = true;
                                                            break;
                                                        }

                                                        if (markerNearByWishesEntry.getValue().getWishId().equals(nearbyWish.getWishId())){
                                                            getView().getNearByWishesListMarkers().remove(markerNearByWishesEntry.getKey());

                                                            if(markerNearByWishesEntry.getKey() !=null)
                                                                markerNearByWishesEntry.getKey().remove();

                                                            break;
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    continue;
                                                }
                                            }

                                            if (!isExist) {
                                                e.onNext(nearbyWish);
                                            }
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    // Completes after the loop whether or not the loop threw part
                                    // way.
                                    e.onComplete();
                                }
                            };

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(runnable);

                        }
                    });
                    // subscribeOn moves only the subscribe call, which just posts the runnable, so
                    // items are produced on the main thread. Each emission then reaches the view
                    // 100 ms later, again on the main thread.
                    myObservableG = myObservableG
                            .delay(100, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()); // Schedule the result on the main thread
                    getView().addSubscriberForNearByDrops(myObservableG);
                } catch (Exception e) {
                    // On a parse failure the map and HomeFragment's cached wishes are cleared
                    // before the message is reported.
                    e.printStackTrace();
                    if(getView().getGoogleMap() !=null)
                        getView().getGoogleMap().clear();

                    HomeFragment.clearCacheWishes();
                    getView().errorInFetchingResults(e.getMessage());
                }
            }

            @Override
            protected void OnError(String responce) {
                getView().errorInFetchingResults(responce);
            }
        }.executeGet();
    }

    /**
     * Redraws markers for shownTo, one of the ShownTo codes, then calls callBackG with true. It
     * calls back with true at once when there is no marker map or no GoogleMap. Entries that fail
     * the filter stay in the map under their old Marker, which is no longer drawn, so a later
     * filter can still show them.
     */
    public void showFilteredMarkers(final String shownTo , final CallBackG<Boolean> callBackG) {

        if(getView().getNearByWishesListMarkers() == null){
            callBackG.CallBackG(true);
            return;
        }

        if (getView().getGoogleMap() ==null){
            callBackG.CallBackG(true);
            return;
        }

        getView().getGoogleMap().clear();

        Observable<Marker> myObservable = Observable.create(new ObservableOnSubscribe<Marker>() {
            @Override
            public void subscribe(final ObservableEmitter<Marker> e) throws Exception {
                // Called through AbstractMap so the call doesn't bind to ConcurrentHashMap's KeySetView variant
                Set<Marker> keys = ((AbstractMap<Marker, WishDropModel>) getView().getNearByWishesListMarkers()).keySet();
                for(Marker m : keys){
                    e.onNext(m);
                }
                e.onComplete();
            }
        });
        myObservable = myObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()); // Schedule the result on the main thread

        myObservable.subscribe(new Observer<Marker>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(final Marker m) {
                try {
                    // ALL keeps non-expired wishes whose shownTo is PUBLIC, FRIENDS keeps those
                    // whose owner's is_friend is "1", and PRIVATE keeps the current user's own
                    // wishes. A null wish or field throws, and the catch skips that marker.
                    final WishDropModel nearbyWish = getView().getNearByWishesListMarkers().get(m);
                    boolean showMarker = false;
                    if(shownTo.equals(ShownTo.ALL)){
                        showMarker = !(nearbyWish.isExpired())&& nearbyWish.getShownTo().equals(ShownTo.PUBLIC);
                    }
                    else if(shownTo.equals(ShownTo.FRIENDS))
                    {
                        showMarker =nearbyWish.getUserProfile().getIs_friend().equals("1");
                    }
                    else if(shownTo.equals(ShownTo.PRIVATE)){
                        showMarker =nearbyWish.getUserId().equals(getView().getLocaldata().getUserid());
                    }

                    if(showMarker) {

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The icon is looked up by wish id, and anchor (0, 1) pins the
                                // icon's bottom-left corner to the wish position.
                                Marker marker = getView().getGoogleMap().addMarker(new MarkerOptions()
                                        .icon(getView().getBitmapDescriptorList().get(nearbyWish.getWishId()))
                                        .anchor(0.0f, 1.0f)
                                        .position(nearbyWish.getLatLng()));

                                // The new Marker replaces m as the key, so later filters and
                                // info-window clicks find the wish by the marker actually drawn.
                                getView().getNearByWishesListMarkers().put(marker, nearbyWish);
                                getView().getNearByWishesListMarkers().remove(m);
                            }
                        };

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(runnable);

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Always reports true, and onError is empty, so a failed stream never calls
                // callBackG.
                callBackG.CallBackG(true);
            }
        });


    }

    /**
     * Restyles the map fragment's my-location button. The button is found through two ids parsed
     * from string resources, the second searched for in the parent of the first view. It then gets
     * a new image and is pinned to the bottom with 30 px right and bottom margins. Non-integer
     * resources or layout params that are not RelativeLayout params make this throw.
     */
    public void updateMyLocationButton(SupportMapFragment mapFragment) {
        final View mapView = mapFragment.getView();

        ImageView btnMyLocation = ((View)mapView.findViewById(Integer.parseInt(getView().getActivityG().getString(R.string.myLocationButton))).getParent())
                .findViewById(Integer.parseInt(getView().getActivityG().getString(R.string.myLocationButton2)));
        btnMyLocation.setImageResource(R.mipmap.ic_location_circle);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnMyLocation.getLayoutParams();

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, 30, 30);
    }

    /**
     * Publishes a one-item list holding the tapped marker's wish through AppController, then opens
     * details. A marker that is not tracked puts null in the list.
     */
    public void infoWindowClicked(Marker marker){

        List<WishDropModel> list = new ArrayList<>();
        list.add(getView().getNearByWishesListMarkers().get(marker));
        AppController.getInstance().setWishDropList(list);
        getView().openDropDetails();
    }
}
