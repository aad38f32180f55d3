package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor (the served Play services maps jar needs the Google
 * Play services app, which no machine here has). A marker icon; nothing is drawn, so it holds
 * nothing.
 */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
