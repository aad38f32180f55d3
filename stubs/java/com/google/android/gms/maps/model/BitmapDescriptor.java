package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor (the served Play services maps jar needs the Google
 * Play services app, which no machine here has). Names a marker icon by resource id; nothing is
 * drawn.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
