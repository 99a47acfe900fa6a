/*
 * Stand-in for Play Services' internal request wrapper (a device service): the wrapped request,
 * and the flag s and the maximum fix age that the app sets.
 */
package com.google.android.gms.internal.location;

import com.google.android.gms.location.LocationRequest;

import java.util.Collections;
import java.util.List;

public class zzba {
    public static final List<Object> defaultClients = Collections.emptyList();
    public LocationRequest request;
    public boolean s;
    public long maxAge;

    public zzba(LocationRequest request, List<Object> clients, String tag, boolean hideFromAppOps, boolean forceCoarse,
                boolean exemptFromThrottle, String moduleId, boolean bypass, boolean inaccurate, String contextTag, long maxAge) {
        this.request = request;
        this.maxAge = maxAge;
    }
}
