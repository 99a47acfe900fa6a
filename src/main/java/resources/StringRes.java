package resources;

import com.jalvotec.billigtankenlite.R;

/**
 * Sort order strings that BilligCursorAdapter compares the sort_order preference with.
 */
public final class StringRes {
    public static final int sortOrderDefault = R.string.sort_price;
    public static final int sortOrderTank = R.string.sort_tank_price;
}
