/*
 * Registers this listener for each of the GPS and network providers the device offers, after first
 * seeding the shared CommonFunction.curlat and curlng from that provider's last fix. Every later
 * update from either provider overwrites both fields, so the most recently delivered fix wins
 * whatever its accuracy.
 */
package com.ralrafen.swayed.Support;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Listens to the GPS and network providers and keeps CommonFunction.curlat/curlng at the
 * latest position.
 */
public class GPSTracker implements LocationListener {

    private static final String TAG = "GPSTracker";
    /**
     * At most about one update per second per provider.
     */
    private static final long MIN_TIME = 1000;
    /**
     * A distance of 0 applies no movement filter, so a fix is delivered even when the device has
     * not moved.
     */
    private static final float MIN_DISTANCE = 0;

    private LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is seeded after GPS, so when both have a last fix the fields start
        // at the network one.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
                // Passing the main looper makes callbacks arrive there even when the tracker is
                // built on a thread without a looper.
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        CommonFunction.curlat = location.getLatitude();
        CommonFunction.curlng = location.getLongitude();
        System.out.println(TAG + " location " + CommonFunction.curlat + "," + CommonFunction.curlng);
    }

    /**
     * Status and enable or disable events are ignored, and registrations stay as they are.
     */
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
