package fusedlocation;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.internal.TaskApiCall;

import tasks.ResultTaskImpl;

/**
 * Runs location calls against the device's location manager; each call completes the task that
 * execute returns.
 */
public class FusedLocationClient {
    final LocationManager locationManager;

    public FusedLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public ResultTaskImpl execute(int mode, TaskApiCall call) {
        ResultTaskImpl task = new ResultTaskImpl();
        try {
            call.doExecute(task);
        } catch (RuntimeException e) {
            task.setFailure(e);
        }
        return task;
    }
}
