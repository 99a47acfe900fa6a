package fusedlocation;

import android.location.LocationManager;

import java.util.function.Consumer;

import tasks.ResultTaskImpl;

/**
 * Completes the task with the last fix of the GPS provider, or null when there is none.
 */
public class LastLocationCall implements Consumer<Object> {
    private final FusedLocationClient client;

    public LastLocationCall(FusedLocationClient client) {
        this.client = client;
    }

    @Override
    public void accept(Object task) {
        ((ResultTaskImpl) task).setResult(client.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
