package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' CameraUpdateFactory (the served Play services maps jar needs the Google
 * Play services app, which no machine here has). newLatLngBounds centres on the bounds and picks
 * the largest zoom (at most MAX_ZOOM) at which they fit in width x height pixels less the padding,
 * on a Mercator world 256 px wide at zoom 0 (screen density is not taken into account).
 */
public final class CameraUpdateFactory {
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latSpan = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = Math.log((width - 2 * padding) / (256 * lngSpan)) / Math.log(2);
        double zoomY = Math.log((height - 2 * padding) / (256 * latSpan)) / Math.log(2);
        float zoom = (float) Math.min(MAX_ZOOM, Math.min(zoomX, zoomY));
        return new CameraUpdate(bounds.getCenter(), zoom);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
