/*
 * Runs price refreshes as a queued background service: each intent reaching onHandleIntent with
 * Update=true calls refresh. refresh needs a network connection and lat, lon and speed extras, and
 * builds a Location from them. It skips near-duplicate requests by comparing against the static
 * previousLocation. Otherwise it broadcasts refresh start and status text and drives a
 * PriceUpdater over the location, running it twice with an Austria-specific step in between when
 * the country code is AT, then broadcasts refresh end. When favorites are included they are read
 * from FavoritesDatabase into a JSON array both before and after the update. On API 26+ the service
 * runs in the foreground with a silent, minimum-importance notification.
 */
package com.jalvotec.billigtankenlite;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONObject;

public class BilligTankenService extends IntentService {
    /**
     * Static, so the last refreshed position survives across service instances; it is replaced
     * only once a refresh passes the duplicate check.
     */
    private static Location previousLocation;
    private static Location currentLocation;

    public BilligTankenService() {
        super("BilligTankenService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The foreground notification uses channel id BilligTankenBackground and notification id
        // 2; creating a channel again with the same id is allowed, which lets onHandleIntent
        // repeat this block.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel chan = new NotificationChannel("BilligTankenBackground", getString(R.string.eu), NotificationManager.IMPORTANCE_MIN);
            chan.enableVibration(false);
            chan.setSound(null, null);
            nm.createNotificationChannel(chan);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setChannelId("BilligTankenBackground");
            builder.setSmallIcon(R.drawable.bw);
            builder.setContentTitle(getString(R.string.eu));
            builder.setContentText(getString(R.string.ct));
            Notification notification = builder.build();
            startForeground(2, notification);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel chan = new NotificationChannel("BilligTankenBackground", getString(R.string.eu), NotificationManager.IMPORTANCE_MIN);
            chan.enableVibration(false);
            chan.setSound(null, null);
            nm.createNotificationChannel(chan);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setChannelId("BilligTankenBackground");
            builder.setSmallIcon(R.drawable.bw);
            builder.setContentTitle(getString(R.string.eu));
            builder.setContentText(getString(R.string.ct));
            Notification notification = builder.build();
            startForeground(2, notification);
        }

        // Clears the static PriceUpdater.running flag before any refresh starts; intents without
        // Update=true do only this and the foreground setup.
        PriceUpdater.running = false;
        if (intent.getBooleanExtra("Update", false)) {
            refresh(intent, true, true);
        }
    }

    private void refresh(Intent intent, boolean reset, boolean manual) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // Without a connected network, only a status-text broadcast is sent, and no location or
        // PriceUpdater work happens.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            Intent statusBroadcast = new Intent("com.jalvotec.billigtanken.BilligTankenService.STATUS_TEXT");
            statusBroadcast.setPackage(getPackageName());
            statusBroadcast.putExtra("statusText", getString(R.string.cy));
            sendBroadcast(statusBroadcast);
            return;
        }

        resetRefresh();
        PriceUpdater priceUpdater;
        currentLocation = null;
        final boolean includeFavorites;
        if (intent.hasExtra("lat") && intent.hasExtra("lon") && intent.hasExtra("speed")) {
            currentLocation = new Location("");
            currentLocation.setLatitude(intent.getDoubleExtra("lat", 0));
            currentLocation.setLongitude(intent.getDoubleExtra("lon", 0));
            currentLocation.setSpeed(intent.getFloatExtra("speed", 0));
            currentLocation.setTime(intent.getLongExtra("time", 0));
            // Skip the refresh if the position barely changed since the last one
            if (!intent.hasExtra("force") && currentLocation != null && previousLocation != null &&
                    currentLocation.distanceTo(previousLocation) <= 100 && (currentLocation.getTime() - previousLocation.getTime()) < 30000) {
                // Example: a point 60 m from the previous one, with times 20,000 ms apart (under
                // 30,000), returns here with no broadcasts unless the intent has a force extra.
                return;
            }
        } else {
            // Intents without all three of lat, lon and speed end here without refreshing.
            stopRefresh();
            return;
        }

        previousLocation = currentLocation;
        Intent broadcast = new Intent("com.jalvotec.billigtanken.BilligTankenService.STATUS_REFRESH_START");
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);

        // Favorites are included when the intent has no manual extra or when favorites_manual is
        // enabled.
        includeFavorites = (!intent.hasExtra("manual") || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("favorites_manual", false));
        String favorites = null;
        if (includeFavorites) {
            favorites = buildFavoritesJson();
        }

        priceUpdater = new PriceUpdater(this, favorites);
        priceUpdater.setLocation(currentLocation);
        broadcast = new Intent("com.jalvotec.billigtanken.BilligTankenService.STATUS_TEXT");
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("statusText", priceUpdater.getStatusText());
        sendBroadcast(broadcast);
        // For AT, updateStations runs once, then submitStations runs, then updateStations runs
        // again with the same location.
        priceUpdater.updateStations(currentLocation);
        if (priceUpdater.getCountryCode() != null && priceUpdater.getCountryCode().equalsIgnoreCase("AT")) {
            priceUpdater.submitStations(currentLocation);
            priceUpdater.updateStations(currentLocation);
        }
        if (includeFavorites) {
            // Favorites are read again after the update, so validateFavorites gets the database state
            // as it is at that point.
            priceUpdater.validateFavorites(buildFavoritesJson());
        }

        broadcast = new Intent("com.jalvotec.billigtanken.BilligTankenService.STATUS_REFRESH_END");
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);

        stopRefresh();
    }

    /**
     * Returns a JSON array of lat/lon objects taken from the lat_text and lon_text columns of each
     * favorite row, or null when there are none; for example, two favorite rows give a two-element
     * array string. A row whose put throws is still added, possibly with fewer fields.
     */
    private String buildFavoritesJson() {
        String favorites = null;
        JSONArray array = new JSONArray();

        FavoritesDatabase db = new FavoritesDatabase(this);
        db.open();

        Cursor cursor = db.queryAll();
        int favoritesCount = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    favoritesCount++;
                    JSONObject object = new JSONObject();
                    try {
                        object.put("lat", cursor.getString(cursor.getColumnIndex("lat_text")));
                        object.put("lon", cursor.getString(cursor.getColumnIndex("lon_text")));
                    } catch (Exception e) {
                    }
                    array.put(object);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        db.close();

        if (favoritesCount > 0) {
            favorites = array.toString();
        }

        return favorites;
    }

    private void resetRefresh() {
    }

    private void stopRefresh() {
    }
}
