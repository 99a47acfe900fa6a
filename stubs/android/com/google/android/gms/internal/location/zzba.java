/*
 * Stand-in for Play Services' internal request wrapper (a device service, not served here):
 * k the wrapped request, s and u the flags and maximum fix age the app sets.
 */
package com.google.android.gms.internal.location;

import com.google.android.gms.location.LocationRequest;

import java.util.Collections;
import java.util.List;

public class zzba {
    public static final List<Object> v = Collections.emptyList();
    public LocationRequest k;
    public boolean s;
    public long u;

    public zzba(LocationRequest request, List<Object> clients, String tag, boolean hideFromAppOps, boolean forceCoarse,
                boolean exemptFromThrottle, String moduleId, boolean bypass, boolean inaccurate, String contextTag, long maxAge) {
        this.k = request;
        this.u = maxAge;
    }
}
