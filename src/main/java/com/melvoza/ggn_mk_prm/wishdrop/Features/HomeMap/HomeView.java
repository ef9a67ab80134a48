/*
 * Contract HomePresenter uses to reach the map screen: local user data, the shared Marker-to-wish
 * ConcurrentHashMap, icons keyed by wish id, the GoogleMap (which may be null), error reporting,
 * and navigation to drop details.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Features.HomeMap;

import android.content.Context;

import com.melvoza.ggn_mk_prm.wishdrop.Features.WishDropLists.WishDropModel;
import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import io.reactivex.Observable;

import java.util.concurrent.ConcurrentHashMap;

public interface HomeView {

    SharedPrefHelper getLocaldata();

    void errorInFetchingResults(String responce);
    void addSubscriberForNearByDrops(Observable<WishDropModel> myObservableG);
    Context getActivityG();


    /**
     * The presenter reads, iterates and rewrites this same instance, and changes it only from the
     * main thread.
     */
    ConcurrentHashMap<Marker, WishDropModel> getNearByWishesListMarkers();
    ConcurrentHashMap<String, BitmapDescriptor> getBitmapDescriptorList();
    GoogleMap getGoogleMap();
    void initNearByWishesListMarkersList();

    void openDropDetails();
}
