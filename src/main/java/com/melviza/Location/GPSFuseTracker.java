/*
 * Registers this object as a LocationListener on the GPS and network providers and forwards every
 * fix to the callback given at construction. Because both providers may deliver, the callback can
 * get fixes from either, interleaved. stopLocationUpdates removes this listener from all providers
 * in one call.
 */
package com.melviza.Location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Location updates from the platform's GPS and network providers, handed to the callback on the
 * main thread until stopLocationUpdates is called.
 */
public class GPSFuseTracker implements LocationListener {

    public interface iLocationCallback {
        void onLocationUpdate(Location location);
    }

    private LocationManager locationManager;
    private iLocationCallback callback;

    public GPSFuseTracker(Context context, iLocationCallback callback) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callback = callback;
    }

    /**
     * Without a location permission nothing is requested, and no update arrives.
     */
    public void startLocationUpdates() {
        // A provider disabled at this moment is skipped, and it is not added later, because
        // onProviderEnabled does nothing.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    // minTime 0 and minDistance 0 ask for every fix the provider produces.
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // No filtering: each fix from either provider reaches the callback.
        callback.onLocationUpdate(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
