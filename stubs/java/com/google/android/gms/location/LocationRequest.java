package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest (the served client jars need the Google Play
 * services app, which no machine here has). Takes what the app sets; the stand-in's updates come
 * from the GPS provider at every fix, so none of it is kept.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
