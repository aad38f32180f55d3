package com.stfalcon.smsverifycatcher;

/**
 * Stand-in for smsverifycatcher's OnSmsCatchListener; the library is not served by any registry
 * here. Gets the body of each incoming SMS.
 */
public interface OnSmsCatchListener<T> {
    void onSmsCatch(String message);
}
