package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ResultCallback (the served client jars need the Google Play
 * services app, which no machine here has).
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
