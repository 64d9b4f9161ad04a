/*
 * Gives a best-effort last known device location through a process-wide singleton that holds the
 * application context. When GPS is enabled, its cached fix is preferred. Otherwise, or if GPS has
 * none, the network provider's cached fix is used after a single update is requested with a
 * listener that only logs. Exceptions are logged and leave the result null.
 */
package com.melnotia.maimai.quran.compass;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

public class LocationProvider {

    private static LocationProvider instance;
    private Context context;

    private static String TAG = LocationProvider.class.getSimpleName();
    

    private LocationProvider(Context context) {
        this.context = context;
    }

    /**
     * Created lazily on the first call and kept for the process; it holds the application context
     * rather than the caller's, and later calls ignore their argument.
     */
    public static LocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new LocationProvider(context.getApplicationContext());
        }
        return instance;
    }

    private boolean isWifiConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns null when there is no context or LocationManager, when neither provider has a cached
     * fix, or when an exception such as a SecurityException for a missing permission is caught.
     */
    public Location getLocation() {
        Location location = null;
        try {
            if (context == null) {
                return location;
            }
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return location;
            }
            // A GPS provider that is enabled but has no cached fix still falls through to the
            // network provider.
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(location == null){
                    location = getNetworkLocation();
                }
            }else{
                location = getNetworkLocation();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return location;
    }
    
    /**
     * True when either the GPS or the network provider is switched on; says nothing about
     * permission or whether a fix is cached.
     */
    public boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    
    /**
     * Called from getLocation only after it has obtained a non-null LocationManager, which is
     * fetched again here.
     */
    private Location getNetworkLocation() {
      
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // getting network status
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Asks for a single network update but does not wait for it. Only an already
                // cached fix is returned, which may be null.
                locationManager.requestSingleUpdate(
                        LocationManager.NETWORK_PROVIDER,
                        locationListener, null);
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return location;
    }

    /**
     * Static, so every requestSingleUpdate reuses this one listener; a delivered location is
     * discarded and status changes are only logged.
     */
    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Called when a new location is found by the network location provider.
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled");
        }
    };
}
