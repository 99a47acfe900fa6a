/*
 * Stand-in for Play Services' LocationRequest (a device service), with the fields that the app
 * sets, named after the request's getters; the expiration time is on the elapsed-realtime clock.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public int priority = 102;
    public long interval = 3600000L;
    public long fastestInterval = 600000L;
    public boolean explicitFastestInterval;
    public long expirationTime = Long.MAX_VALUE;
    public long maxWaitTime;
    public boolean waitForAccurateLocation;
}
