package fusedlocation;

import apis.ApiDefinition;

public final class LocationApiHolder {
    public static final ApiDefinition api = new ApiDefinition("LocationServices.API");
}
