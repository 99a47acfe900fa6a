/*
 * Holds one shared Feature constant, named location_updates, with version 1.
 */
package fusedlocation;

import com.google.android.gms.common.Feature;

public final class LocationFeatures {
    public static final Feature updates = new Feature("location_updates", 1L);
}
