package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (the served Play services maps jar needs the Google Play
 * services app, which no machine here has). Takes the flags the app sets; the stand-in map has no
 * controls, so none is kept.
 */
public final class UiSettings {
    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) { }
    public void setZoomGesturesEnabled(boolean enabled) { }
    public void setZoomControlsEnabled(boolean enabled) { }
    public void setScrollGesturesEnabled(boolean enabled) { }
    public void setRotateGesturesEnabled(boolean enabled) { }
    public void setMyLocationButtonEnabled(boolean enabled) { }
}
