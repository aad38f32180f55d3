package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationSettingsRequest (the served client jars need the
 * Google Play services app, which no machine here has). The stand-in's settings check only asks
 * whether GPS is on, so the request keeps nothing of what the app sets.
 */
public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
