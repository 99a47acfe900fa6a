/*
 * Renders every home-screen widget instance from one station snapshot stored in default
 * SharedPreferences under the Widget_ keys: name, address, price, price color, favorite and MtsK
 * flags, and timestamp. onUpdate renders the ids the system passes in. onReceive re-renders all
 * instances of this provider when it gets the custom UPDATE_WIDGET action. Tapping a widget opens
 * the BilligTanken activity.
 */
package com.jalvotec.billigtankenlite;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import java.text.NumberFormat;

public class BilligTankenWidget extends AppWidgetProvider {
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            final Intent stationIntent = new Intent(context, BilligTanken.class);
            stationIntent.setPackage(context.getPackageName());
            stationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // All instances share request code 0 and the same intent, so every widget tap resolves
            // to one pending intent.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, stationIntent, PendingIntent.FLAG_IMMUTABLE);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ap);
            views.setOnClickPendingIntent(R.id.gd, pendingIntent);

            String name = PreferenceManager.getDefaultSharedPreferences(context).getString("Widget_Name", "");
            String address = PreferenceManager.getDefaultSharedPreferences(context).getString("Widget_Address", "");
            float price = PreferenceManager.getDefaultSharedPreferences(context).getFloat("Widget_Price", 0);
            String priceColor = PreferenceManager.getDefaultSharedPreferences(context).getString("Widget_PriceColor", "green");
            int favorite = PreferenceManager.getDefaultSharedPreferences(context).getInt("Widget_Favorite", 0);
            int mtsK = PreferenceManager.getDefaultSharedPreferences(context).getInt("Widget_MtsK", 0);
            long timestamp = PreferenceManager.getDefaultSharedPreferences(context).getLong("Widget_Timestamp", 0);

            NumberFormat priceFormat = NumberFormat.getInstance(context.getResources().getConfiguration().locale);
            priceFormat.setMinimumFractionDigits(3);

            // The favorite icon is shown only when Widget_Favorite is 1, and the MtsK marker
            // likewise only when Widget_MtsK is 1.
            views.setImageViewResource(R.id.gf, favorite == 1 ? R.drawable.bm : R.drawable.bl);
            views.setViewVisibility(R.id.gf, favorite == 1 ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.gh, mtsK == 1 ? View.VISIBLE : View.GONE);
            views.setTextViewText(R.id.gi, name);
            views.setTextViewText(R.id.ge, address);
            // Rounds to three decimals and always shows at least three fraction digits with locale
            // separators; for example, 1.6789 becomes 1678.9, which rint turns into 1679,
            // displayed as 1.679.
            views.setTextViewText(R.id.gj, priceFormat.format(Math.rint(price * 1000) / 1000));
            views.setTextColor(R.id.gi, ContextCompat.getColor(context, R.color.bs));
            views.setTextColor(R.id.ge, ContextCompat.getColor(context, R.color.bs));
            // Any Widget_PriceColor other than green or yellow gets the third color.
            views.setTextColor(R.id.gj, ContextCompat.getColor(context, priceColor.equals("green") ? R.color.bt : priceColor.equals("yellow") ? R.color.bv : R.color.bu));

            // Colour depends on the age of the price: < 3 h, < 12 h, < 24 h, older
            int color = R.color.aa;
            int textColor = R.color.b_;
            // With no stored timestamp (0), the age is the whole clock value, so the oldest color
            // is used; an age of 5 h (18,000,000 ms) falls in the second band.
            long age = System.currentTimeMillis() - timestamp;
            if (age < 10800000) {
                color = R.color.a_;
                textColor = R.color.b9;
            } else if (age < 43200000) {
                color = R.color.a8;
                textColor = R.color.b7;
            } else if (age < 86400000) {
                color = R.color.a9;
                textColor = R.color.b8;
            }
            // The light theme, the default when unset, replaces the age-based background with one
            // fixed color and moves the age signal to the station name's text color; otherwise the
            // name keeps the plain color and the background carries the age.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("theme_light", true)) {
                views.setTextColor(R.id.gi, ContextCompat.getColor(context, textColor));
                color = R.color.a5;
            }
            views.setInt(R.id.gd, "setBackgroundColor", ContextCompat.getColor(context, color));

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Broadcasts with other actions get only the default AppWidgetProvider handling from
        // super.
        if (intent.getAction().equals(BilligTankenWidget.class.getCanonicalName() + ".UPDATE_WIDGET")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, BilligTankenWidget.class)));
        }
    }
}
