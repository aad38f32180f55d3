package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' LocationServices. The served client jars only talk to the
 * Google Play services app of a device, which no machine here has, so both APIs are answered by
 * Android's own LocationManager:
 * - SettingsApi.checkLocationSettings answers on the main thread with SUCCESS when the GPS provider
 *   is enabled, RESOLUTION_REQUIRED otherwise.
 * - FusedLocationApi.requestLocationUpdates registers on the GPS provider (main looper) and hands
 *   every fix on to the listener (the request's intervals do not throttle it);
 *   removeLocationUpdates ends that registration.
 */
public final class LocationServices {
    public static final Api API = new Api();
    public static final LocationSettingsApi SettingsApi = new LocationSettingsApi();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static final class LocationSettingsApi {
        public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client, LocationSettingsRequest request) {
            return new PendingResult<LocationSettingsResult>() {
                @Override
                public void setResultCallback(final ResultCallback<? super LocationSettingsResult> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            boolean gpsOn = locationManager(client).isProviderEnabled(LocationManager.GPS_PROVIDER);
                            callback.onResult(new LocationSettingsResult(new Status(gpsOn
                                    ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED)));
                        }
                    });
                }
            };
        }
    }

    public static final class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener gps = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            registered.put(listener, gps);
            locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener gps = registered.remove(listener);
            if (gps != null) {
                locationManager(client).removeUpdates(gps);
            }
        }
    }
}
