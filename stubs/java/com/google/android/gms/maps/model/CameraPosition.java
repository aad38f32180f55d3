package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition (the served Play services maps jar needs the Google
 * Play services app, which no machine here has): where the stand-in map's camera is.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
