package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' fused-location LocationListener (the served client jars need
 * the Google Play services app, which no machine here has).
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
