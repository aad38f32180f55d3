package com.ralrafen.swayed.Support;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the latest known position (the newer of the GPS and network fixes), used as the end
 * point of a ride. Without any fix it falls back to CommonFunction's current position.
 */
public class ENDLATLNG {

    private LocationManager locationManager;

    public ENDLATLNG(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location latest() {
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null) {
            return network;
        }
        if (network != null && network.getTime() > gps.getTime()) {
            return network;
        }
        return gps;
    }

    public double getChangedLat() {
        Location location = latest();
        return location != null ? location.getLatitude() : CommonFunction.curlat;
    }

    public double getChangedLng() {
        Location location = latest();
        return location != null ? location.getLongitude() : CommonFunction.curlng;
    }
}
