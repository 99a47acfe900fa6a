/*
 * Binds each row of a station results cursor to a list item, formatting distance, travel time and
 * two prices, and colouring them by price limits, opening state and data age taken from the
 * default shared preferences. getView reuses recycled rows through a ViewHolder kept in the view's
 * tag. It positions the adapter's cursor itself and reads columns by name, so the cursor must
 * contain _id, name, address, dist_m, dist_s, price_l, price_tank, favorite, mtsk, is_open and
 * timestamp. Tapping the favourite icon sends a broadcast limited to the app's package that
 * carries the row id, and leaves any database change to the receiver.
 */
package com.jalvotec.billigtankenlite;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.NumberFormat;

import resources.Colors;
import resources.Drawables;
import resources.Ids;
import resources.StringRes;

class BilligCursorAdapter extends SimpleCursorAdapter {

    private final int layout;
    private final Context context;

    BilligCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        // FLAG_AUTO_REQUERY makes the base adapter requery the cursor when its content changes, so
        // rows refresh without the caller swapping cursors.
        super(context, layout, c, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
        this.layout = layout;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(context);

            // Inflated without a parent; the holder built next is stored in the view's tag, so
            // recycled views skip the findViewById lookups.
            v = vi.inflate(layout, null);

            holder = new ViewHolder();
            holder.rowLayout = v.findViewById(Ids.rowLayout);
            holder.favoriteIcon = v.findViewById(Ids.favoriteIcon);
            holder.priceIcon = v.findViewById(Ids.priceIcon);
            holder.mtskIcon = v.findViewById(Ids.mtskIcon);
            holder.name = v.findViewById(Ids.stationName);
            holder.address = v.findViewById(Ids.stationAddress);
            holder.distance = v.findViewById(Ids.distance);
            holder.duration = v.findViewById(Ids.duration);
            holder.primaryPrice = v.findViewById(Ids.primaryPrice);
            holder.secondaryPrice = v.findViewById(Ids.secondaryPrice);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        Cursor cursor = getCursor();

        // Moves the base adapter's shared cursor to the requested row; every column read below
        // depends on this position.
        cursor.moveToPosition(position);

        Long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        long distm = cursor.getLong(cursor.getColumnIndex("dist_m"));
        long dists = cursor.getLong(cursor.getColumnIndex("dist_s"));
        float pricel = cursor.getFloat(cursor.getColumnIndex("price_l"));
        float pricetank = cursor.getFloat(cursor.getColumnIndex("price_tank"));
        int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
        int mtsk = cursor.getInt(cursor.getColumnIndex("mtsk"));
        int isopen = cursor.getInt(cursor.getColumnIndex("is_open"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

        Long distm_ = 0L, dists_ = 0L;

        // Distances above 5000 m round to whole kilometres and all others to 100 m steps;
        // Math.rint sends exact halves to the even neighbour. Example: 7600 m gives 8000 and shows
        // as 8 km, 4321 m gives 4300 and shows as 4.3 km, and 4350 m gives 4400.
        if (distm > 5000) {
            double r = Math.rint(distm / 1000.0);
            distm_ = (long) r * 1000L;
        } else {
            double r = Math.rint(distm / 100.0);
            distm_ = (long) r * 100L;
        }

        // Durations above 600 s round to whole minutes and all others to 10 s steps. Example: 1234
        // s gives 1260, and 437 s gives 440.
        if (dists > 600) {
            double r = Math.rint(dists / 60.0);
            dists_ = (long) r * 60L;
        } else {
            double r = Math.rint(dists / 10.0);
            dists_ = (long) r * 10L;
        }

        // The formatter follows the device locale for separators. Its minimum fraction digits are
        // changed before each price below, so each set call must stay directly before its format
        // call.
        NumberFormat f = NumberFormat.getInstance(context.getResources().getConfiguration().locale);

        holder.favoriteIcon.setImageResource((favorite == 1) ? Drawables.favoriteOn : Drawables.favoriteOff);
        holder.favoriteIcon.setAlpha((favorite == 1) ? 1.0f : 0.25f);
        holder.mtskIcon.setVisibility((mtsk == 1) ? View.VISIBLE : View.GONE);
        holder.name.setText(name);
        holder.address.setText(address);
        holder.distance.setText(f.format(distm_ / 1000.0) + " km");
        // dists_ / 60 is long division, giving whole minutes; the seconds remainder is appended
        // only when it is not zero. Example: 440 s shows 7 min 20 s, and 1260 s shows 21 min.
        holder.duration.setText(f.format(Math.rint(dists_ / 60L)) + " min" + (dists_ % 60L == 0 ? "" : " " + f.format(dists_ % 60L) + " s"));

        // In travelling mode the sort order is read from the separate key sort_order_travelling
        // instead of sort_order.
        String sorder_suffix = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isTravelling", false) ? "_travelling" : "";
        // Closed stations with mtsk set hide both prices and the price icon; INVISIBLE keeps their
        // space, so the row layout does not shift.
        if (mtsk == 1 && isopen == 0) {
            holder.priceIcon.setVisibility(View.INVISIBLE);
            holder.primaryPrice.setVisibility(View.INVISIBLE);
            holder.secondaryPrice.setVisibility(View.INVISIBLE);
        } else {
            holder.priceIcon.setVisibility(View.VISIBLE);
            holder.primaryPrice.setVisibility(View.VISIBLE);
            holder.secondaryPrice.setVisibility(View.VISIBLE);

            // When the sort order equals the tank-price value, the tank price (2 decimals) is
            // primary and the litre price (3 decimals) is secondary; otherwise the two swap. Each
            // value is rounded with Math.rint to the digits shown before it is formatted.
            if (PreferenceManager.getDefaultSharedPreferences(context).getString("sort_order" + sorder_suffix, context.getString(StringRes.sortOrderDefault)).equals(context.getString(StringRes.sortOrderTank))) {
                f.setMinimumFractionDigits(2);
                holder.primaryPrice.setText(f.format(Math.rint(pricetank * 100.0f) / 100.0));
                f.setMinimumFractionDigits(3);
                holder.secondaryPrice.setText(f.format(Math.rint(pricel * 1000.0f) / 1000.0));
            } else {
                f.setMinimumFractionDigits(3);
                holder.primaryPrice.setText(f.format(Math.rint(pricel * 1000.0f) / 1000.0));
                f.setMinimumFractionDigits(2);
                holder.secondaryPrice.setText(f.format(Math.rint(pricetank * 100.0f) / 100.0));
            }
        }

        int[] color = new int[12];

        color[0] = isopen == 1 ? Colors.stationOpen : Colors.stationClosed;              // Station text
        color[1] = Colors.priceLow;  // Price low
        color[2] = Colors.priceHigh;     // Price high
        color[3] = Colors.priceIntermediate;  // Price intermediate

        // Slots 4 to 11 hold background and text colour pairs for data that is old, under 3 h,
        // under 12 h and under 24 h, picked by the age check further down.
        color[4] = Colors.backgroundOld;
        color[5] = Colors.textOld;
        color[6] = Colors.backgroundRecent;
        color[7] = Colors.textRecent;
        color[8] = Colors.backgroundHalfDay;
        color[9] = Colors.textHalfDay;
        color[10] = Colors.backgroundDay;
        color[11] = Colors.textDay;

        holder.name.setTextColor(ContextCompat.getColor(context, color[0]));
        holder.address.setTextColor(ContextCompat.getColor(context, color[0]));
        holder.distance.setTextColor(ContextCompat.getColor(context, color[0]));
        holder.duration.setTextColor(ContextCompat.getColor(context, color[0]));

        // A price at or below its green limit gets priceLow, at or below its yellow limit
        // priceIntermediate, and anything higher priceHigh. With the defaults, any litre price up
        // to 10.0 and any tank price up to 1000.0 counts as low. Example: with limits 1.70 and
        // 1.80, a price of 1.75 gives intermediate.
        float pricel_green = PreferenceManager.getDefaultSharedPreferences(context).getFloat("LimitPriceL_Green", 10.0f);
        float pricel_yellow = PreferenceManager.getDefaultSharedPreferences(context).getFloat("LimitPriceL_Yellow", 10.0f);
        float pricetank_green = PreferenceManager.getDefaultSharedPreferences(context).getFloat("LimitPriceTank_Green", 1000.0f);
        float pricetank_yellow = PreferenceManager.getDefaultSharedPreferences(context).getFloat("LimitPriceTank_Yellow", 1000.0f);
        int pricelcol = color[2], pricetkcol = color[2];
        if (pricel <= pricel_green)
            pricelcol = color[1];
        else if (pricel <= pricel_yellow)
            pricelcol = color[3];

        if (pricetank <= pricetank_green)
            pricetkcol = color[1];
        else if (pricetank <= pricetank_yellow)
            pricetkcol = color[3];

        // Repeats the sort-order test above, so each colour goes to the view that shows its own
        // price.
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("sort_order" + sorder_suffix, context.getString(StringRes.sortOrderDefault)).equals(context.getString(StringRes.sortOrderTank))) {
            holder.primaryPrice.setTextColor(ContextCompat.getColor(context, pricetkcol));
            holder.secondaryPrice.setTextColor(ContextCompat.getColor(context, pricelcol));
        } else {
            holder.primaryPrice.setTextColor(ContextCompat.getColor(context, pricelcol));
            holder.secondaryPrice.setTextColor(ContextCompat.getColor(context, pricetkcol));
        }

        // Colours depend on the age of the price data
        long timestamp_now = System.currentTimeMillis();
        // The old-data colours are the defaults and stay when the timestamp is 24 h or more behind
        // now. Example: data 5 h old falls in the under-12 h band and uses slots 8 and 9.
        int bgcol = color[4];
        int fgcol = color[5];
        if (timestamp_now - timestamp < 3 * 3600 * 1000) {
            bgcol = color[6];
            fgcol = color[7];
        } else if (timestamp_now - timestamp < 12 * 3600 * 1000) {
            bgcol = color[8];
            fgcol = color[9];
        } else if (timestamp_now - timestamp < 24 * 3600 * 1000) {
            bgcol = color[10];
            fgcol = color[11];
        } else {
            // Only data at least a day old overrides the limit-based price colours with the
            // old-data text colour; newer data keeps the colours set above.
            holder.primaryPrice.setTextColor(ContextCompat.getColor(context, fgcol));
            holder.secondaryPrice.setTextColor(ContextCompat.getColor(context, fgcol));
        }

        // With the light theme the row background is fixed, and the age shows only through the
        // station name colour, which replaces the open/closed colour. Otherwise the age picks the
        // row background.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("theme_light", true)) {
            holder.name.setTextColor(ContextCompat.getColor(context, fgcol));
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, Colors.backgroundLight));
        } else {
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, bgcol));
        }

        // The row id goes into the icon's tag and the listener reads it back at click time, so a
        // recycled view sends the id of the row it currently shows.
        holder.favoriteIcon.setTag(rowId);
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.jalvotec.billigtanken.BilligCursorAdapter.FAVORITE_ICON");
                // setPackage restricts delivery of the broadcast to receivers in this app's own
                // package.
                intent.setPackage(v.getContext().getPackageName());
                intent.putExtra("id", (Long) v.getTag());
                v.getContext().sendBroadcast(intent);
            }
        });

        return v;
    }

    /**
     * Caches a row's child views so each recycled view is searched only once.
     */
    private static class ViewHolder {
        LinearLayout rowLayout;
        ImageView favoriteIcon;
        ImageView priceIcon;
        ImageView mtskIcon;
        TextView name;
        TextView address;
        TextView distance;
        TextView duration;
        TextView primaryPrice;
        TextView secondaryPrice;
    }
}
