package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker (the served Play services maps jar needs the Google Play
 * services app, which no machine here has): a marker the stand-in map keeps, at its position.
 */
public final class Marker {
    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
