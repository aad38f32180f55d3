package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker (the served Play services maps jar needs the Google Play
 * services app, which no machine here has): a marker the stand-in map keeps. getIconResource() is
 * the stand-in's own, to read back the icon's resource id (0 when none was given).
 */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(LatLng position, String title, BitmapDescriptor icon) {
        this.position = position;
        this.title = title;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResource() {
        return icon == null ? 0 : icon.resourceId;
    }
}
