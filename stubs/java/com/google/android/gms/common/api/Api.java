package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (the served client jars need the Google Play services
 * app, which no machine here has). An API handed to GoogleApiClient.Builder.addApi.
 */
public final class Api {
}
