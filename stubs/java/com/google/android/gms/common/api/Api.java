package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (the served client jars need the Google Play services
 * app, which no machine here has). Only names an API handed to GoogleApiClient.Builder.addApi.
 */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
