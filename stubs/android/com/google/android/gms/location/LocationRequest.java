/*
 * Stand-in for Play Services' LocationRequest (a device service, not served here), under the
 * short field names the app sets: k priority, l interval, m fastest interval, n fastest interval
 * set, o expiry on the elapsed-realtime clock, r maximum wait, s wait for an accurate fix.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public int k = 102;
    public long l = 3600000L;
    public long m = 600000L;
    public boolean n;
    public long o = Long.MAX_VALUE;
    public long r;
    public boolean s;
}
