package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions (the served Play services maps jar needs the Google Play
 * services app, which no machine here has). Keeps the position; title and icon are not drawn, so
 * they are not kept.
 */
public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
