package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult (the served client jars need the Google Play
 * services app, which no machine here has): a result that is handed to the callback once known.
 */
public abstract class PendingResult<R> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
