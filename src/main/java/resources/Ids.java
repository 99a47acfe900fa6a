/*
 * Names the view ids of a station row in one place, and each constant only aliases its R.id field.
 * Distance and duration are separate views, filled with texts such as 0.6 km and 2 min 40 s.
 */
package resources;

import com.jalvotec.billigtankenlite.R;

/**
 * View ids of the station_row layout.
 */
public final class Ids {
    public static final int rowLayout = R.id.row_layout;
    public static final int favoriteIcon = R.id.favorite_icon;
    public static final int priceIcon = R.id.price_icon;
    public static final int mtskIcon = R.id.mtsk_icon;
    public static final int stationName = R.id.station_name;
    public static final int stationAddress = R.id.station_address;
    public static final int distance = R.id.distance;
    public static final int duration = R.id.duration;
    public static final int primaryPrice = R.id.primary_price;
    public static final int secondaryPrice = R.id.secondary_price;
}
