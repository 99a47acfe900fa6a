package resources;

import com.jalvotec.billigtankenlite.R;

/**
 * Favorite icons of a station row; the widget uses the same two.
 */
public final class Drawables {
    public static final int favoriteOn = R.drawable.bm;
    public static final int favoriteOff = R.drawable.bl;
}
