/*
 * Gives names to the colour roles of a station row and of the widget. Each value is an R.color
 * resource id, which still has to be resolved, for example with getColor, before it is a colour.
 */
package resources;

import com.jalvotec.billigtankenlite.R;

/**
 * Colours of a station row; the price and age bands are the widget's.
 */
public final class Colors {
    public static final int stationOpen = R.color.bs;
    /**
     * The tests expect this colour on a closed station's address text.
     */
    public static final int stationClosed = R.color.station_closed;
    public static final int priceLow = R.color.bt;
    public static final int priceIntermediate = R.color.bv;
    public static final int priceHigh = R.color.bu;
    public static final int backgroundOld = R.color.aa;
    public static final int textOld = R.color.b_;
    public static final int backgroundRecent = R.color.a_;
    public static final int textRecent = R.color.b9;
    public static final int backgroundHalfDay = R.color.a8;
    public static final int textHalfDay = R.color.b7;
    public static final int backgroundDay = R.color.a9;
    public static final int textDay = R.color.b8;
    public static final int backgroundLight = R.color.a5;
}
