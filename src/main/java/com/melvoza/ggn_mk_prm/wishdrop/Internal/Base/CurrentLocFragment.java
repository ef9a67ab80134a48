/*
 * Keeps a fragment informed of where the device is and records each position in SharedPrefHelper.
 * Subclasses call displayLocation once a location permission is granted, receive each fix in
 * getCurrentLocationG and end with stopLocationUpdates. The freshest stored fix is replayed at
 * once, so the first answer need not wait for a provider.
 */
package com.melvoza.ggn_mk_prm.wishdrop.Internal.Base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.melvoza.ggn_mk_prm.wishdrop.UtilsG.SharedPrefHelper;

import java.util.List;
import java.util.Locale;

/**
 * A fragment that follows the device location through LocationManager. displayLocation starts
 * updates on the GPS and network providers the device has (only with a location permission) and
 * hands the freshest known fix over at once; every fix is stored in SharedPrefHelper (lat, lng and
 * a "lat, lng" text as the location) and then passed to getCurrentLocationG. Updates run until
 * stopLocationUpdates, which onDestroy also calls.
 */
public abstract class CurrentLocFragment extends Fragment {

    /**
     * A provider reports again only after about 5 seconds and 10 metres of movement.
     */
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 10;
    /**
     * GPS is checked first; when two fixes have the same time, the GPS fix wins, because only a
     * strictly newer time replaces the one already kept.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private LocationManager locationManager;
    private SharedPrefHelper localData;

    /**
     * One listener is registered with every provider, so a single removeUpdates call ends them
     * all.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }

        // Provider state changes need nothing here: updates resume by themselves when a provider
        // is switched on again.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public abstract void getCurrentLocationG(Location location);

    public SharedPrefHelper getLocaldata() {
        if (localData == null)
            localData = new SharedPrefHelper(getActivity());
        return localData;
    }

    /**
     * Updates are requested before the last known fix is handed over, so a subclass may stop them
     * from getCurrentLocationG.
     */
    @SuppressLint("MissingPermission")
    public void displayLocation() {
        // Either fine or coarse permission is enough; without both, the method returns silently
        // and getCurrentLocationG is never called.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        // Kept so stopLocationUpdates can reach it; until displayLocation gets this far it is null
        // and stopping does nothing.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        List<String> available = locationManager.getAllProviders();
        Location lastKnown = null;
        for (String provider : PROVIDERS) {
            // A provider the device lacks is skipped; one that exists but is switched off is still
            // registered.
            if (!available.contains(provider))
                continue;
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
            Location location = locationManager.getLastKnownLocation(provider);
            // Example: a GPS fix taken at time 1000 and a network fix at time 2000 leave the
            // network fix to be handed on.
            if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime()))
                lastKnown = location;
        }
        // With no stored fix, nothing is reported until the first update arrives.
        if (lastKnown != null)
            onNewLocation(lastKnown);
    }

    public void stopLocationUpdates() {
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }

    private void onNewLocation(Location location) {
        // Latitude and longitude are stored at full precision. The location text is rounded to
        // five decimals, with Locale.US keeping a dot as separator: 52.520008, 13.404954 becomes
        // "52.52001, 13.40495".
        getLocaldata().setlat(String.valueOf(location.getLatitude()));
        getLocaldata().setlng(String.valueOf(location.getLongitude()));
        getLocaldata().setlocation(String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude()));
        // The fix is stored first, so a subclass that reads the preferences inside
        // getCurrentLocationG sees the new values.
        getCurrentLocationG(location);
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        super.onDestroy();
    }
}
