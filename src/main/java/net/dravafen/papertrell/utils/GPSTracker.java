/*
 * Registers for updates from each enabled provider, seeds the coordinates from its last known fix,
 * then overwrites both on each update, so they hold the position that arrived last from either
 * provider.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the last known position from the network and GPS providers that are on, and follows
 * their updates. The coordinates stay 0 until a position is known, or for good when the app may
 * not use the location.
 */
public class GPSTracker implements LocationListener {

    /**
     * Hints to the location manager: at most one update per 60 * 1000 = 60000 ms, and only after a
     * move of 10 metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private double latitude = 0;
    private double longitude = 0;

    public GPSTracker(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Network first, GPS second: when both have a cached fix, the GPS one stays.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Passing the main looper lets this run on a thread without a looper, while
                    // updates still arrive on the main thread.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        onLocationChanged(location);
                    }
                }
            }
        } catch (SecurityException e) {
            // If registering the network provider throws, GPS is never tried and both coordinates
            // stay 0.
            Utils.Loge("GPSTracker", "no location permission: " + e.getMessage());
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Enabling a provider later does nothing: providers are registered only in the constructor.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
