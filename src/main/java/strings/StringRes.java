package strings;

import com.jalvotec.billigtankenlite.R;

/**
 * String resources that PriceUpdater reads: setting defaults and the status texts it broadcasts.
 */
public final class StringRes {
    public static final int defaultFuelType = R.string.bj;
    public static final int defaultMaxDistance = R.string.c9;
    public static final int defaultMaxResults = R.string.ci;
    public static final int statusServerError = R.string.status_server_error;
    public static final int statusEmptyResponse = R.string.status_empty_response;
}
