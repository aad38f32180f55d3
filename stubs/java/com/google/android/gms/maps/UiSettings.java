package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (the served Play services maps jar needs the Google Play
 * services app, which no machine here has). Keeps the flags the app sets.
 */
public final class UiSettings {
    private boolean compass = true, zoomGestures = true, zoomControls, scrollGestures = true,
            rotateGestures = true, myLocationButton = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public boolean isCompassEnabled() { return compass; }
    public boolean isZoomGesturesEnabled() { return zoomGestures; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
}
