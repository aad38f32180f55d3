package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult. The served Play services client jars only
 * talk to the Google Play services app of a device, which no machine here has. The app only names
 * this type in GoogleApiClient.OnConnectionFailedListener; the stand-in client never fails.
 */
public class ConnectionResult {
}
