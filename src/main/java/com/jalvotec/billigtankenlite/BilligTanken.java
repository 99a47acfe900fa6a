/*
 * Shows a list of fuel stations from a local database, ordered by the user's sort preferences, and
 * sends location fixes to BilligTankenService, which fetches prices. A fix comes from one of three
 * sources: the last known location, a short run of location updates, or an address typed into a
 * search dialog and geocoded. Each source sets PriceUpdater.forceRefresh, puts lat, lon, speed and
 * time extras on serviceIntent and starts the service. The inner receiver handles broadcasts that
 * redraw the list, show status text or a progress spinner, or toggle a favorite. onResume
 * registers that receiver and onPause unregisters it. The static skipRefresh flag lets a return
 * from a map or help screen keep the current cursor instead of building a new one.
 */
package com.jalvotec.billigtankenlite;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.internal.location.zzba;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

import fusedlocation.FusedLocationClient;
import fusedlocation.LastLocationCall;
import fusedlocation.LocationFeatures;
import fusedlocation.LocationUpdatesCall;

import tasks.CompletionListener;
import tasks.CompletionListenerEntry;
import tasks.ResultTask;
import tasks.ResultTaskImpl;
import tasks.TaskExecutorPool;

import ui.ListCompatActivity;

/**
 * List activity whose rows come from listCursor through a BilligCursorAdapter; all state below is
 * read and written on the activity's own callbacks.
 */
public class BilligTanken extends ListCompatActivity {

        /**
         * Opened read-only in onCreate and closed in onDestroy; toggleFavorite falls back to a
         * separate writable instance when a write through this one fails.
         */
        private ResultsDatabase resultsDb;
        /**
         * Cursor behind the current adapter, managed by the activity; updateList either requeries
         * it or swaps in a new one.
         */
        private Cursor listCursor;
        /**
         * Set just before launching a map, navigation or help screen so the next onResume keeps
         * the current cursor; onResume clears it again. Being static, it is shared by every
         * instance of this activity in the process.
         */
        private static boolean skipRefresh = false;
        /**
         * Value of the isTravelling preference at the end of the last updateList call; when the
         * current value differs, the next update builds a new cursor, because the sort order
         * depends on that mode.
         */
        private static boolean lastTravelling = false;
        private String statusText;
        private String modeText;
        private boolean pending= false;
        /**
         * Reused for every service start and several activity launches, so it always holds
         * whichever intent was built last; the location callbacks overwrite it too.
         */
        private Intent serviceIntent;
        /**
         * Created on the first onResume and kept, so the same instance is registered in onResume
         * and unregistered in onPause.
         */
        private UiUpdateReceiver uiReceiver;
        /**
         * Both clients are replaced on every requestLocation call, one for the last-fix request
         * and one for the update stream.
         */
        private FusedLocationClient lastLocationClient, updatesClient;


        /**
         * Builds the ORDER BY clause for queryStations from preferences. In travelling mode every
         * key gets the suffix "_travelling", so each mode keeps its own settings. Example:
         * travelling, sort_order_travelling equal to the sort_distance string and
         * favorites_top_travelling true gives "favorite DESC, dist_s, price_l". A stored value
         * that matches none of the three strings leaves the fallback "price_l".
         */
        private String getSortOrder() {
                String mode= "";
                // The suffix picks which of the two preference sets is read below.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isTravelling", false)) mode= "_travelling";
                String sortOrder= "price_l";
                // The default is the sort_price string itself, so a missing preference sorts by
                // price per litre, then by tank price.
                if (PreferenceManager.getDefaultSharedPreferences(this).getString("sort_order"+mode, getString(R.string.sort_price)).equals(getString(R.string.sort_price))) {
                        sortOrder= "price_l, price_tank";
                } else if (PreferenceManager.getDefaultSharedPreferences(this).getString("sort_order"+mode, getString(R.string.sort_price)).equals(getString(R.string.sort_tank_price))) {
                        sortOrder= "price_tank, price_l";
                } else if (PreferenceManager.getDefaultSharedPreferences(this).getString("sort_order"+mode, getString(R.string.sort_price)).equals(getString(R.string.sort_distance))) {
                        sortOrder= "dist_s, price_l";
                }
                // Favorites come first unless turned off; DESC puts a flag of 1 ahead of 0, and
                // the chosen sort then orders the rows within each group.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("favorites_top"+mode, true)) {
                        sortOrder= "favorite DESC, "+sortOrder;
                }
                return sortOrder;
        }

        /**
         * Does nothing without fine-location permission; the menu handler asks for it. With
         * permission it starts two tasks: a one-shot request for the last known fix and a stream
         * of updates that expires after 30 seconds. Each successful non-null result starts
         * BilligTankenService with the coordinates.
         */
        private void requestLocation() {
                // New clients on each call, so every onResume or locate tap creates fresh ones.
                lastLocationClient = new FusedLocationClient(this);
                updatesClient= new FusedLocationClient(this);

                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Request current location
                        TaskApiCall.Builder lastLocationBuilder= TaskApiCall.builder();
                        lastLocationBuilder.run(new LastLocationCall(lastLocationClient));
                        lastLocationBuilder.setMethodKey(2414);
                        // The builder's build() produces the call object passed to execute; the
                        // returned task reports through listeners queued below.
                        ResultTaskImpl lastLocationTask= lastLocationClient.execute(0, lastLocationBuilder.build());
                        // The task can succeed with a null Location when no last fix is cached;
                        // such a result is ignored and only the update stream can then provide a
                        // position.
                        CompletionListener lastLocationListener= new CompletionListener() {
                                @Override
                                public void onComplete(ResultTask task) {
                                        if (task.isSuccessful()) {
                                                Location location= (Location) task.getResult();
                                                if (location != null) {
                                                        // Update with current location
                                                        PriceUpdater.forceRefresh= true;
                                                        serviceIntent = new Intent(getApplicationContext(), BilligTankenService.class);
                                                        // Restricting the intent to this package keeps
                                                        // delivery inside the app.
                                                        serviceIntent.setPackage(getApplicationContext().getPackageName());
                                                        serviceIntent.putExtra("Update", true);
                                                        serviceIntent.putExtra("lat", location.getLatitude());
                                                        serviceIntent.putExtra("lon", location.getLongitude());
                                                        serviceIntent.putExtra("speed", location.getSpeed());
                                                        serviceIntent.putExtra("time", location.getTime());
                                                        // Only the last-fix path and the search dialog add
                                                        // "force"; the update stream below leaves it out.
                                                        serviceIntent.putExtra("force", true);
                                                        // From API 26 a background start needs
                                                        // startForegroundService, and the service must then
                                                        // promote itself to the foreground.
                                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                                startForegroundService(serviceIntent);
                                                        } else {
                                                                startService(serviceIntent);
                                                        }
                                                }
                                        }
                                }
                        };
                        // The listener is paired with the pool's main-thread executor, and
                        // flushListeners is called right after adding it to the queue.
                        lastLocationTask.listenerQueue.add(new CompletionListenerEntry(TaskExecutorPool.mainThread, lastLocationListener));
                        lastLocationTask.flushListeners();

                        // Start requesting location updates
                        // Location request expiring after 30 seconds
                        LocationRequest locationRequest= new LocationRequest();
                        locationRequest.waitForAccurateLocation= true;
                        locationRequest.priority= 100;
                        locationRequest.interval= 0L;
                        if (!locationRequest.explicitFastestInterval) {
                                double interval= 0L;
                                locationRequest.fastestInterval= (long) (interval / 6.0);
                        }
                        locationRequest.explicitFastestInterval= true;
                        locationRequest.fastestInterval= 0L;
                        // The expiry is measured on the elapsedRealtime clock, which keeps
                        // counting through deep sleep and ignores wall-clock changes.
                        long now= SystemClock.elapsedRealtime();
                        long expiration= Long.MAX_VALUE;
                        // Overflow guard: the 30000 ms are added only if now + 30000 cannot pass
                        // Long.MAX_VALUE; otherwise the expiry stays at Long.MAX_VALUE. Example:
                        // now = 5,000,000 gives an expiration time of 5,030,000.
                        if (30000L <= Long.MAX_VALUE - now) {
                                expiration= now + 30000L;
                        }
                        locationRequest.expirationTime= expiration;
                        // A negative expiry is clamped to 0.
                        if (expiration < 0L) {
                                locationRequest.expirationTime= 0L;
                        }
                        zzba requestInternal= new zzba(locationRequest, zzba.defaultClients, null, false, false, false, null, false, false, null, Long.MAX_VALUE);
                        requestInternal.s= true;
                        LocationRequest wrappedRequest= requestInternal.request;
                        long maxWait= wrappedRequest.maxWaitTime;
                        long requestInterval= wrappedRequest.interval;
                        // The larger of the two exceeds the interval only when the maximum wait
                        // is longer, so the exception fires exactly then; the interval was set to
                        // 0 above. Example: an interval of 0 and a maximum wait of 5000 gives
                        // 5000 > 0, and the method throws before any update call is built.
                        if ((maxWait < requestInterval ? requestInterval : maxWait) > requestInterval) {
                                long maxWaitTime= maxWait < requestInterval ? requestInterval : maxWait;
                                String message= new StringBuilder(120)
                                        .append("could not set max age when location batching is requested, interval=").append(requestInterval)
                                        .append("maxWaitTime=").append(maxWaitTime).toString();
                                throw new IllegalArgumentException(message);
                        }
                        requestInternal.maxAge= 10000L;
                        TaskApiCall.Builder updatesBuilder= TaskApiCall.builder();
                        updatesBuilder.run(new LocationUpdatesCall(updatesClient, requestInternal));
                        // The call declares LocationFeatures.updates as the feature it needs.
                        updatesBuilder.setFeatures(new Feature[]{ LocationFeatures.updates });
                        updatesBuilder.setMethodKey(2415);
                        ResultTaskImpl updatesTask= updatesClient.execute(0, updatesBuilder.build());
                        // Same handling as the last-fix listener except that "force" is not put on
                        // the intent.
                        CompletionListener updatesListener= new CompletionListener() {
                                @Override
                                public void onComplete(ResultTask task) {
                                        if (task.isSuccessful()) {
                                                Location location= (Location) task.getResult();
                                                if (location != null) {
                                                        // Update with current location
                                                        PriceUpdater.forceRefresh= true;
                                                        serviceIntent = new Intent(getApplicationContext(), BilligTankenService.class);
                                                        serviceIntent.setPackage(getApplicationContext().getPackageName());
                                                        serviceIntent.putExtra("Update", true);
                                                        serviceIntent.putExtra("lat", location.getLatitude());
                                                        serviceIntent.putExtra("lon", location.getLongitude());
                                                        serviceIntent.putExtra("speed", location.getSpeed());
                                                        serviceIntent.putExtra("time", location.getTime());
                                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                                startForegroundService(serviceIntent);
                                                        } else {
                                                                startService(serviceIntent);
                                                        }
                                                }
                                        }
                                }
                        };
                        // Queued with the same main-thread executor as the first listener.
                        updatesTask.listenerQueue.add(new CompletionListenerEntry(TaskExecutorPool.mainThread, updatesListener));
                        updatesTask.flushListeners();
                }
        }

        // Update and redraw list of stations
        private void updateList(boolean recreateCursor) {
                // Fast path: no new cursor was asked for and the travelling mode has not changed
                // since the last call, so the existing query and sort order still hold and a
                // requery is enough.
                if (!recreateCursor && (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isTravelling", false) == lastTravelling)) {
                        if (listCursor != null) {
                                listCursor.requery();
                        }
                } else {
                        int currentPos= 0;
                        if (listCursor != null) {
                                // The old cursor's row position is carried over to the new one.
                                currentPos= listCursor.getPosition();
                                // Handing the old cursor back stops the activity from requerying
                                // it on later lifecycle events; the new one replaces it, so it is
                                // closed.
                                stopManagingCursor(listCursor);
                                listCursor.close();
                        }
                        // The sort order is read from preferences each time, so a mode or setting
                        // change takes effect here.
                        listCursor= resultsDb.queryOrdered(getSortOrder());
                        startManagingCursor(listCursor);
                        // If the new result has fewer rows than currentPos, moveToPosition returns
                        // false and leaves the cursor past the end.
                        listCursor.moveToPosition(currentPos);
                        String[] from= new String[] { }; // All items used
                        int[] to= new int[] { };         // No view ids given
                        // Empty from and to arrays mean SimpleCursorAdapter-style column mapping
                        // binds nothing, so row contents come from BilligCursorAdapter alone.
                        setListAdapter(new BilligCursorAdapter(this, R.layout.station_row, listCursor, from, to));
                }
                // Shows the list when there are rows and the empty view when the count is 0, so
                // exactly one of the two is visible.
                if (listCursor != null) {
                        findViewById(android.R.id.list).setVisibility(listCursor.getCount() == 0 ? View.GONE : View.VISIBLE);
                        findViewById(android.R.id.empty).setVisibility(listCursor.getCount() == 0 ? View.VISIBLE : View.GONE);
                }
                // Recorded after the update so the next call can tell whether the mode changed.
                lastTravelling = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isTravelling", false);
        }

        /**
         * Shows or hides the spinner image; it is enabled only when shown and left enabled when
         * hidden.
         */
        private void setProgressVisible(boolean visible) {
                ImageView progressSpinner= findViewById(R.id.progress_spinner);
                if (visible) {
                        progressSpinner.setEnabled(true);
                }
                progressSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * The argument must not be null, because equals is called on it. An empty string hides and
         * disables the whole status bar, and any other text is shown in it.
         */
        private void setStatusText(String statusText) {
                LinearLayout statusBackground= findViewById(R.id.status_background);
                if (statusText.equals(""))  {
                        statusBackground.setEnabled(false);
                        statusBackground.setVisibility(View.GONE);
                } else {
                        TextView statusTextView= findViewById(R.id.status_text);
                        statusTextView.setText(statusText);
                        statusBackground.setEnabled(true);
                        statusBackground.setVisibility(View.VISIBLE);
                }
        }

        /**
         * Shows the startup dialog once when the stored version string sorts below the
         * startup_info_version resource. The comparison is String.compareTo, character by
         * character: with nothing stored the default "1.04" is used, and "1.04" against "1.10"
         * gives a negative result, so the dialog appears.
         */
        private void showStartupInfo() {
                if ( PreferenceManager.getDefaultSharedPreferences(this).getString("StartupInfoVersion", "1.04").compareTo(getString(R.string.startup_info_version)) < 0) {
                        // Written before the dialog is built, so the dialog is not shown again on
                        // later resumes even if it is dismissed at once.
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("StartupInfoVersion", getString(R.string.app_version)).apply();
                        LayoutInflater factory= LayoutInflater.from(this);
                        final View newestVersionLayout= factory.inflate(R.layout.startup_info, null);
                        AlertDialog.Builder builder= new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.startup_info_title));
                        builder.setView(newestVersionLayout);
                        builder.setPositiveButton(2131689634, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                        // The only button just closes the dialog.
                                        dialog.cancel();
                                }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                }
        }

        /**
         * Flips a station's favorite flag in two places: the shared FavoritesDatabase, keyed by the
         * station's coordinate text, and the row in the local results database. Any exception
         * ends the work quietly, but the list is always redrawn afterwards.
         */
        private void toggleFavorite(long id) {
                try {
                        Cursor cursor= resultsDb.queryById(id);
                        if (cursor != null) {
                                // The flag is used as 0 or 1; 1 - favorite turns 0 into 1 and 1
                                // into 0.
                                int favorite= cursor.getInt(cursor.getColumnIndex("favorite"));
                                String latString= cursor.getString(cursor.getColumnIndex("lat_text"));
                                String lonString= cursor.getString(cursor.getColumnIndex("lon_text"));
                                // Closed as soon as the three values are read, before the other
                                // database is opened.
                                cursor.close();

                                // Update shared database
                                PriceUpdater.forceRefresh= true; // Force price refresh
                                // A short-lived helper is opened and closed around the single add
                                // or remove.
                                FavoritesDatabase favoritesDb= new FavoritesDatabase(this);
                                favoritesDb.open();
                                // A station that is not a favorite is added; any other flag value
                                // removes it.
                                if (favorite == 0) {
                                    favoritesDb.addFavorite(latString, lonString);
                                } else {
                                    favoritesDb.removeFavorite(latString, lonString);
                                }
                                favoritesDb.close();

                                // Update local list
                                try {
                                        // Write access
                                        resultsDb.setFavorite(id, (1-favorite));
                                } catch (Exception e) {
                                        // Write access not allowed
                                        ResultsDatabase resultsDbWritable= new ResultsDatabase(this);
                                        // The fallback instance is made writable, used for this
                                        // one update and closed, so resultsDb stays read-only.
                                        resultsDbWritable.open(true);
                                        resultsDbWritable.setFavorite(id, (1-favorite));
                                        resultsDbWritable.close();
                                }
                        }
                } catch (Exception e) {
                        /* ignore any exception */
                }
                // Without recreateCursor the existing cursor is just requeried, so the new flag
                // and sort position appear if the mode is unchanged.
                updateList(false);
        }

        // On list item click
        @Override
        public void onListItemClick(final ListView l, final View v, int position, long id) {
                // Builds a navigation or map URI from the row's coordinate text and opens it; any
                // failure, such as no app handling the URI, is ignored.
                try {
                        Cursor cursor= resultsDb.queryById(id);
                        // When queryById returns null these empty defaults make the URI
                        // "geo:0,0?q=," or "google.navigation:q=,".
                        String name= "", latString= "", lonString= "";
                        if (cursor != null) {
                                name= cursor.getString(cursor.getColumnIndex("name"));
                                latString= cursor.getString(cursor.getColumnIndex("lat_text"));
                                lonString= cursor.getString(cursor.getColumnIndex("lon_text"));
                                cursor.close();
                        }

                        // Setup Intent to view map
                        skipRefresh= true; // Don't update list
                        boolean googleMapsInstalled= false;
                        try {
                                // The maps package is looked up by name; NameNotFoundException
                                // means it is not installed.
                                getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
                                googleMapsInstalled= true;
                                // Google Maps is installed
                        } catch (PackageManager.NameNotFoundException e) {
                                googleMapsInstalled= false;
                        }
                        // Build URI and start Intent
                        String uri= "google.navigation:q=" + latString + "," + lonString;
                        // A navigation URI is used only when click_action is not the map choice
                        // and the maps package is installed; otherwise a geo URI is built.
                        if ( PreferenceManager.getDefaultSharedPreferences(this).getString("click_action", getString(R.string.click_action_map)).equals(getString(R.string.click_action_map)) || !googleMapsInstalled ) {
                                uri= "geo:0,0?q=" + latString + "," + lonString;
                                // The "(name)" label is added only when the maps package is
                                // installed and show_name is on. Example: lat "52.5", lon "13.4",
                                // name "Station" gives "geo:0,0?q=52.5,13.4(Station)".
                                if ( PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_name", true) && googleMapsInstalled) {
                                        uri+= "(" + name + ")";
                                }
                        }
                        // skipRefresh is already set, so returning from the opened app keeps the
                        // current cursor.
                        Intent intent= new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(intent);
                } catch (Exception e) {
                        /* ignore any exception */
                }
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
                // Handles the long-press menu on the row whose id comes from the menu info; any
                // exception is ignored.
                try {
                        long id= ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).id;
                        Cursor cursor= resultsDb.queryById(id);
                        String name= "", latString= "", lonString= "";
                        if (cursor != null) {
                                name= cursor.getString(cursor.getColumnIndex("name"));
                                latString= cursor.getString(cursor.getColumnIndex("lat_text"));
                                lonString= cursor.getString(cursor.getColumnIndex("lon_text"));
                                cursor.close();
                        }
                        // The map choice always adds the "(name)" label, unlike the plain click.
                        if (item.getItemId() == R.id.show_map) {
                                // Show station on map
                                skipRefresh= true;
                                Intent intent= new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latString + "," + lonString + "(" + name + ")"));
                                startActivity(intent);
                        } else if (item.getItemId() == R.id.navigate) {
                                // Navigate to station with Google Maps
                                skipRefresh= true;
                                // onCreateContextMenu hides this item when the maps package is
                                // missing.
                                Intent intent= new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latString + "," + lonString));
                                startActivity(intent);
                        } else if (item.getItemId() == R.id.add_favorite || item.getItemId() == R.id.remove_favorite) {
                                // Both favorite items call the same toggle, because the current
                                // flag decides the direction.
                                toggleFavorite(id);
                        }
                } catch (Exception e) {
                        /* ignore any exception */
                }
                // Redraws for every item and always reports the event handled; after a toggle,
                // updateList(false) runs twice.
                updateList(false);
                return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                // Preferences are upgraded before anything else here reads them.
                super.onCreate(savedInstanceState);

                Preferences.upgradePreferences(this);

                setContentView(R.layout.main);

                Toolbar toolbar= findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);

                resultsDb= new ResultsDatabase(this);
                // The list only needs read access; writes go through toggleFavorite's fallback.
                resultsDb.open(false);

                // Long-pressing a row calls onCreateContextMenu with that row's id.
                registerForContextMenu(getListView());
        }

        /**
         * Fills the menu only when the row is found; otherwise the menu stays empty and only the
         * superclass call runs.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                try {
                        long id= ((AdapterView.AdapterContextMenuInfo)menuInfo).id;
                        Cursor cursor= resultsDb.queryById(id);
                        if (cursor != null) {
                                String name= cursor.getString(cursor.getColumnIndex("name"));
                                int favorite= cursor.getInt(cursor.getColumnIndex("favorite"));
                                cursor.close();
                                MenuInflater inflater= getMenuInflater();
                                inflater.inflate(R.menu.station_context, menu);
                                menu.setHeaderTitle(name);
                                // Exactly one favorite item is shown for a flag of 0 or 1; any
                                // other value hides both.
                                menu.findItem(R.id.add_favorite).setVisible(favorite == 0);
                                menu.findItem(R.id.remove_favorite).setVisible(favorite == 1);
                                try {
                                        // Only the navigation item depends on the maps package;
                                        // the map item stays.
                                        getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
                                        // Google Maps is installed
                                } catch (PackageManager.NameNotFoundException e) {
                                        // Hide Google Maps navigation entry
                                        menu.findItem(R.id.navigate).setVisible(false);
                                }

                        }
                } catch (Exception e) {
                        /* ignore any exception */
                }
                super.onCreateContextMenu(menu, view, menuInfo);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                super.onCreateOptionsMenu(menu);
                MenuInflater inflater= getMenuInflater();
                inflater.inflate(R.menu.main, menu);

                return true;
        }

        @Override
        public void onDestroy() {
                // The managed cursor is left to the activity; only the database is closed here.
                if ( resultsDb != null ) resultsDb.close();
                super.onDestroy();
        }
        
        /**
         * Each branch handles its own menu id and returns true; unknown ids go to the superclass.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

                // Without permission the status bar explains why and ACCESS_FINE_LOCATION is
                // requested; a location request is made only when the permission is already held.
                if ( item.getItemId() == R.id.menu_locate ) {

                        // Check location permission
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // Location permission not granted. Show need for permission
                                setStatusText(getString(R.string.location_permission_required));
                                // Request Location permission
                                ActivityCompat.requestPermissions(this,
                                        new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION }, 0);
                        } else {
                                requestLocation();
                        }

                        return true;
                }

                // Opens a search dialog prefilled with the last used place text and a country
                // chosen from lastUsedCountryCode, which defaults to "DE".
                if ( item.getItemId() == R.id.menu_search ) {
                        serviceIntent= new Intent(this, BilligTankenService.class);
                        serviceIntent.setPackage(getPackageName());
                        serviceIntent.putExtra("Update", true);
                        
                        AlertDialog.Builder builder= new AlertDialog.Builder(this);
                        builder.setTitle(R.string.search_location_title);
                        LayoutInflater inflater= getLayoutInflater();
                        final View dialogLayout= inflater.inflate(R.layout.search_location, null);
                        builder.setView(dialogLayout);
                        EditText editText= dialogLayout.findViewById(R.id.search_location_text);
                        editText.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("lastUsedLocation", ""));
                        Spinner editSpinner= dialogLayout.findViewById(R.id.search_country);
                        // The stored code is compared without regard to case; ES and PT share one
                        // spinner entry, and any other code selects the DE entry.
                        if (PreferenceManager.getDefaultSharedPreferences(this).getString("lastUsedCountryCode", "DE").equalsIgnoreCase("AT")) {
                                editSpinner.setSelection(((ArrayAdapter)editSpinner.getAdapter()).getPosition(getString(R.string.country_at)));
                        } else if (PreferenceManager.getDefaultSharedPreferences(this).getString("lastUsedCountryCode", "DE").equalsIgnoreCase("FR")) {
                                editSpinner.setSelection(((ArrayAdapter)editSpinner.getAdapter()).getPosition(getString(R.string.country_fr)));
                        } else if (PreferenceManager.getDefaultSharedPreferences(this).getString("lastUsedCountryCode", "DE").equalsIgnoreCase("IT")) {
                                editSpinner.setSelection(((ArrayAdapter)editSpinner.getAdapter()).getPosition(getString(R.string.country_it)));
                        } else if (PreferenceManager.getDefaultSharedPreferences(this).getString("lastUsedCountryCode", "DE").equalsIgnoreCase("ES") ||
                                   PreferenceManager.getDefaultSharedPreferences(this).getString("lastUsedCountryCode", "DE").equalsIgnoreCase("PT")) {
                                editSpinner.setSelection(((ArrayAdapter)editSpinner.getAdapter()).getPosition(getString(R.string.country_es_pt)));
                        } else {
                                editSpinner.setSelection(((ArrayAdapter)editSpinner.getAdapter()).getPosition(getString(R.string.country_de)));
                        }
                        // OK saves the trimmed text, then geocodes "text country" for at most one
                        // result. An empty result list, an unsupported country code and any
                        // exception (for example a network error, or a null country code thrown by
                        // equalsIgnoreCase) each end in a toast instead of a service start.
                        builder.setPositiveButton(2131689634, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                                EditText editText= dialogLayout.findViewById(R.id.search_location_text);
                                                Spinner editSpinner= dialogLayout.findViewById(R.id.search_country);

                                                // Saved before geocoding, so the text is kept even
                                                // when the lookup fails.
                                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("lastUsedLocation", editText.getText().toString().trim()).apply();
                                                // Call Address -> Geocoding service
                                                Geocoder geocoder= new Geocoder(getApplicationContext());
                                                List<Address> addresses= geocoder.getFromLocationName(editText.getText().toString().trim() + " " + editSpinner.getItemAtPosition(editSpinner.getSelectedItemPosition()).toString(), 1);
                                                if (addresses.size() == 0) {
                                                        Toast.makeText(getApplicationContext(), R.string.location_not_found, Toast.LENGTH_LONG).show();
                                                } else if (
                                                        // Supported countries
                                                        addresses.get(0).getCountryCode().equalsIgnoreCase("DE") ||
                                                        addresses.get(0).getCountryCode().equalsIgnoreCase("AT") ||
                                                        addresses.get(0).getCountryCode().equalsIgnoreCase("FR") ||
                                                        addresses.get(0).getCountryCode().equalsIgnoreCase("IT") ||
                                                        addresses.get(0).getCountryCode().equalsIgnoreCase("ES") ||
                                                        addresses.get(0).getCountryCode().equalsIgnoreCase("PT")) {
                                                        // Start service with search location
                                                        PriceUpdater.forceRefresh= true;
                                                        // Extras go onto the intent built when the dialog
                                                        // opened; unless another handler replaced
                                                        // serviceIntent in between, it already has "Update".
                                                        serviceIntent.putExtra("lat", addresses.get(0).getLatitude());
                                                        serviceIntent.putExtra("lon", addresses.get(0).getLongitude());
                                                        // A searched place has no real fix, so speed and
                                                        // time are zero and "manual" marks the source.
                                                        serviceIntent.putExtra("speed", (float)0);
                                                        serviceIntent.putExtra("time", (long)0);
                                                        serviceIntent.putExtra("force", true);
                                                        serviceIntent.putExtra("manual", true);
                                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                                startForegroundService(serviceIntent);
                                                        } else {
                                                                startService(serviceIntent);
                                                        }

                                                } else {
                                                        Toast.makeText(getApplicationContext(), R.string.country_not_supported, Toast.LENGTH_LONG).show();
                                                }
                                        } catch(Exception e) {
                                                Toast.makeText(getApplicationContext(), R.string.geocoding_failed, Toast.LENGTH_LONG).show();
                                        }
                                }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                        });

                        // Show keyboard
                        final AlertDialog alert= builder.create();
                        Window window= alert.getWindow();
                        if (window != null) {
                                // The keyboard mode is set on the created window before show so
                                // the text field opens with the keyboard up.
                                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        }
                        // Show dialog
                        alert.show();

                        return true;
                }

                if ( item.getItemId() == R.id.menu_settings ) {
                        // skipRefresh is not set, so returning from settings rebuilds the cursor
                        // and any new sort preference applies.
                        serviceIntent= new Intent(this, Preferences.class);
                        serviceIntent.setPackage(getPackageName());
                        startActivity(serviceIntent);
                        return true;
                }

                if ( item.getItemId() == R.id.menu_help ) {
                        // Help changes no data, so the list is kept on return.
                        skipRefresh= true;
                        serviceIntent= new Intent(this, Help.class);
                        serviceIntent.setPackage(getPackageName());
                        startActivity(serviceIntent);
                        return true;
                }

                // Builds a dialog from the about layout showing the app name and version, with no
                // buttons.
                if ( item.getItemId() == 2131296418 ) {
                        LayoutInflater factory= LayoutInflater.from(this);
                        final View aboutLayout= factory.inflate(R.layout.about, null);
                        String version = getString(R.string.app_name) + " v" + getString(R.string.app_version);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.about_title));
                        TextView versionText= aboutLayout.findViewById(R.id.version_text);
                        versionText.setText(version);
                        builder.setView(aboutLayout);
                        builder.show();
                        return true;
                }

                return super.onOptionsItemSelected(item);
        }

        /**
         * Non-static inner class, so each broadcast runs on this activity's methods. The action
         * string decides what to do, and unknown actions are ignored.
         */
        public class UiUpdateReceiver extends BroadcastReceiver {

                @Override
                public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals("com.jalvotec.billigtanken.BilligTankenService.UPDATE_UI")) {
                                // A data change needs a new cursor, not a requery.
                                updateList(true);

                        } else if (intent.getAction().equals("com.jalvotec.billigtanken.BilligTankenService.STATUS_TEXT")) {
                                // Update status text
                                setStatusText(intent.getStringExtra("statusText"));

                        } else if (intent.getAction().equals("com.jalvotec.billigtanken.BilligTankenService.STATUS_REFRESH_START")) {
                                // Show progress spinner
                                setStatusText("");
                                // The status bar is cleared so only the spinner shows while a
                                // refresh runs.
                                setProgressVisible(true);

                        } else if (intent.getAction().equals("com.jalvotec.billigtanken.BilligTankenService.STATUS_REFRESH_END")) {
                                // Hide progress spinner
                                setProgressVisible(false);

                        } else if (intent.getAction().equals("com.jalvotec.billigtanken.BilligCursorAdapter.FAVORITE_ICON")) {
                                // Toggle favorite
                                toggleFavorite(intent.getLongExtra("id", 0));
                        }
                }
        };

        @Override
        public void onPause() {
                // Unregister for ui update broadcasts
                if (uiReceiver != null) {
                        // Balances the registration in onResume, so no broadcasts reach the
                        // activity while it is paused.
                        unregisterReceiver(uiReceiver);
                }
                super.onPause();
        }

        @Override
        public void onResume() {
                // Order matters: the list is rebuilt before the receiver and location requests
                // start, and skipRefresh is cleared only after it has been checked.
                super.onResume();
                // Reload list with a new cursor
                if (!skipRefresh) {
                        updateList( true );
                }
                // Register to receive updates
                if (uiReceiver == null) uiReceiver= new UiUpdateReceiver();
                IntentFilter uiUpdateFilter= new IntentFilter();
                uiUpdateFilter.addAction("com.jalvotec.billigtanken.BilligTankenService.UPDATE_UI");
                uiUpdateFilter.addAction("com.jalvotec.billigtanken.BilligTankenService.MODE_TEXT");
                uiUpdateFilter.addAction("com.jalvotec.billigtanken.BilligTankenService.STATUS_TEXT");
                uiUpdateFilter.addAction("com.jalvotec.billigtanken.BilligTankenService.STATUS_REFRESH_START");
                uiUpdateFilter.addAction("com.jalvotec.billigtanken.BilligTankenService.STATUS_REFRESH_END");
                uiUpdateFilter.addAction("com.jalvotec.billigtanken.BilligCursorAdapter.FAVORITE_ICON");
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
                ContextCompat.registerReceiver(this, uiReceiver, uiUpdateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

                // Register to receive location updates
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        requestLocation();
                }
                // Cleared on every resume, so one skip covers only the single return it was set
                // for.
                skipRefresh= false;

                showStartupInfo();

                // Check app rating
                long ratingTimestamp= PreferenceManager.getDefaultSharedPreferences(this).getLong("AppRatingNextTimestamp", -1);
                // A stored -1 means no date is set yet: the first prompt is scheduled
                // 1000*60*60*24*14 = 1,209,600,000 ms ahead, which still fits in an int. A stored
                // 0 means never prompt, and any other value shows the rating screen once the
                // current time passes it.
                if (ratingTimestamp == -1) {
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("AppRatingNextTimestamp", System.currentTimeMillis()+ (1000*60*60*24*14)).apply(); // 14 days from now
                } else if (ratingTimestamp != 0) {
                        if (System.currentTimeMillis() > ratingTimestamp) {
                                serviceIntent= new Intent(this, AppRating.class);
                                serviceIntent.setPackage(getPackageName());
                                startActivity(serviceIntent);
                        }
                }
        }

}
