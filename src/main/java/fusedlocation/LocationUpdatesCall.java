/*
 * Registers a GPS listener through the client's location manager, with callbacks on the main
 * looper. Each fix that arrives before the request's expiration time becomes the task's current
 * result. The first fix after that time unregisters the listener and leaves the task untouched.
 */
package fusedlocation;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.internal.location.zzba;

import java.util.function.Consumer;

import tasks.ResultTaskImpl;

/**
 * Sets each GPS fix as the task's result, at the request's interval, until the request's expiry.
 */
public class LocationUpdatesCall implements Consumer<Object> {
    private final FusedLocationClient client;
    private final zzba request;

    public LocationUpdatesCall(FusedLocationClient client, zzba request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void accept(Object task) {
        final ResultTaskImpl resultTask = (ResultTaskImpl) task;
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // expirationTime is compared with elapsedRealtime, so it has to be a time on that
                // boot-relative clock.
                if (SystemClock.elapsedRealtime() > request.request.expirationTime) {
                    client.locationManager.removeUpdates(this);
                } else {
                    resultTask.setResult(location);
                }
            }
        };
        // A minimum distance of 0 leaves the interval as the only throttle on fixes.
        client.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.request.interval, 0f, listener, Looper.getMainLooper());
    }
}
