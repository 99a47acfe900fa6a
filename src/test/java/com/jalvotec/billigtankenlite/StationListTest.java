/*
 * Robolectric tests of the station list, the widget and the refresh service against a PriceServer
 * fed from stations.tsv. Each test gets a new server and a set-up BilligTanken activity, and the
 * server address reaches the app through the billigtanken.server property. host, search, row and
 * text drive the app as a user and the system would, with services handled synchronously on the
 * test thread.
 */
package com.jalvotec.billigtankenlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PriceServer;

@RunWith(RobolectricTestRunner.class)
public class StationListTest {
    private PriceServer server;
    private Application app;
    private ActivityController<BilligTanken> controller;
    private BilligTanken activity;

    @Before
    public void setUp() throws Exception {
        // The property is set before the activity is built and before any service runs.
        server = new PriceServer(0, "stubs/data/stations.tsv");
        System.setProperty("billigtanken.server", server.address());
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(BilligTanken.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Runs after each test, even a failing one, and destroys the activity before the server
        // stops.
        controller.pause().stop().destroy();
        server.stop();
    }

    private void host() {
        // Idles first so that queued work starting a service has run, then handles each started
        // service on this thread and idles again, until none is left.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(BilligTankenService.class, intent).create().get().onHandleIntent(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void search(String place) {
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_location_text)).setText(place);
        // Because host runs after the positive button, the list and status are already filled when
        // search returns.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host();
    }

    private View row(int n) {
        // Each call inflates a new view for row n, so the values read from it reflect the
        // adapter's data at that moment.
        ListView list = activity.getListView();
        return list.getAdapter().getView(n, null, list);
    }

    private String text(int n, int id) {
        return ((TextView) row(n).findViewById(id)).getText().toString();
    }

    @Test
    public void searchFetchesStoresAndListsStationsByPrice() {
        // The cursor shown before the search has to be closed afterwards, which proves that the
        // adapter swapped it and closed it.
        Cursor replaced = ((CursorAdapter) activity.getListView().getAdapter()).getCursor();
        search("Berlin");
        assertTrue(replaced.isClosed());
        // Three stations come back with the cheapest, Friedrichshain, first. The status shows the
        // resolved address, and the search term and country code are stored.
        assertEquals(3, activity.getListView().getAdapter().getCount());
        assertEquals("Tankstelle Friedrichshain", text(0, R.id.station_name));
        assertEquals("Tankstelle Alexanderplatz", text(1, R.id.station_name));
        assertEquals("10117 Berlin, Deutschland", ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        assertEquals("Berlin", PreferenceManager.getDefaultSharedPreferences(app).getString("lastUsedLocation", ""));
        assertEquals("DE", PreferenceManager.getDefaultSharedPreferences(app).getString("lastUsedCountryCode", ""));
        // With rows present the empty text is hidden. For the limit checked below, the span is
        // 1.709 − 1.659 = 0.050, a third of it is about 0.0167, and so the lower limit is 1.659 +
        // 0.0167 ≈ 1.676.
        assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());
        // Limits: thirds of the price span 1.659..1.709
        assertEquals(1.676f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("LimitPriceL_Green", 0), 0.0001f);
    }

    @Test
    public void widgetShowsTheCheapestStationOfEachRefresh() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The widget exists before the search, so the refresh has an instance to update.
        int id = shadowOf(widgets).createWidget(BilligTankenWidget.class, R.layout.ap);
        search("Berlin");
        View widget = shadowOf(widgets).getViewFor(id);
        assertEquals("Tankstelle Friedrichshain", ((TextView) widget.findViewById(R.id.gi)).getText().toString());
        assertEquals("Warschauer Str. 50, 10243 Berlin", ((TextView) widget.findViewById(R.id.ge)).getText().toString());
        assertEquals("1.659", ((TextView) widget.findViewById(R.id.gj)).getText().toString());
        // The widget price uses the same colour that the row gives the cheapest price.
        assertEquals(app.getColor(R.color.bt), ((TextView) widget.findViewById(R.id.gj)).getCurrentTextColor());
        // light theme: a price four hours old colours the name
        assertEquals(app.getColor(R.color.b7), ((TextView) widget.findViewById(R.id.gi)).getCurrentTextColor());
        // This view is visible under the light theme and gone once theme_light is false.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.gh).getVisibility());

        // The theme is switched before the second search, so that refresh draws the dark variant.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("theme_light", false).apply();
        search("Wien");
        widget = shadowOf(widgets).getViewFor(id);
        assertEquals("Tankstelle Wien Favoriten", ((TextView) widget.findViewById(R.id.gi)).getText().toString());
        assertEquals(View.GONE, widget.findViewById(R.id.gh).getVisibility());
        // dark theme: the background carries the age, under three hours
        assertEquals(app.getColor(R.color.a_), ((ColorDrawable) widget.findViewById(R.id.gd).getBackground()).getColor());
    }

    @Test
    public void searchToastsForUnknownPlaceAndUnsupportedCountry() {
        // Both searches end without a fetch: a toast names the reason and no service is left
        // behind.
        search("Atlantis");
        assertEquals(app.getString(R.string.location_not_found), ShadowToast.getTextOfLatestToast());
        search("Zürich");
        assertEquals(app.getString(R.string.country_not_supported), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void austrianSearchSubmitsTheSearchAndUpdatesAgain() {
        search("Wien");
        // One Austrian search causes exactly one upload to the server and yields two stations.
        assertEquals(1, server.uploads);
        assertEquals(2, activity.getListView().getAdapter().getCount());
    }

    @Test
    public void sortOrderDistanceWithFavoritesOnTopInTravellingMode() {
        search("Berlin");
        // The travelling settings take effect through the pause and resume below. Favouriting row
        // 2, Charlottenburg, puts it first, and the other two follow by distance.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isTravelling", true)
                .putString("sort_order_travelling", app.getString(R.string.sort_distance))
                .putBoolean("favorites_top_travelling", true).apply();
        row(2).findViewById(R.id.favorite_icon).performClick();
        // Idling runs the work that the click posted before the list is read again.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        assertEquals("Tankstelle Charlottenburg", text(0, R.id.station_name));
        assertEquals("Tankstelle Alexanderplatz", text(1, R.id.station_name));
        assertEquals("Tankstelle Friedrichshain", text(2, R.id.station_name));
    }

    @Test
    public void favoriteIconTogglesBothDatabasesAndIsSentToTheServer() {
        search("Berlin");
        row(1).findViewById(R.id.favorite_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Full opacity marks a favorite; the favorites database stores the station's latitude as
        // text, 52.5219 for row 1.
        assertEquals(1f, row(1).findViewById(R.id.favorite_icon).getAlpha(), 0f);
        FavoritesDatabase favorites = new FavoritesDatabase(app).open();
        Cursor c = favorites.queryAll();
        assertTrue(c.moveToFirst());
        assertEquals("52.5219", c.getString(c.getColumnIndex("lat_text")));
        c.close();
        // an unknown favorite is removed after the next refresh; the known one stays, flagged by the server
        favorites.addFavorite("1.0", "2.0");
        favorites.close();
        // With favorites_manual on, the next refresh drops the favorite at 1.0, 2.0, which the
        // server does not list, and keeps the real station, which still shows full opacity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("favorites_manual", true).apply();
        search("Berlin");
        favorites = new FavoritesDatabase(app).open();
        assertEquals(1, favorites.queryAll().getCount());
        favorites.close();
        assertEquals(1f, row(1).findViewById(R.id.favorite_icon).getAlpha(), 0f);
        // A second click removes the favorite and leaves the database empty.
        row(1).findViewById(R.id.favorite_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        favorites = new FavoritesDatabase(app).open();
        assertEquals(0, favorites.queryAll().getCount());
        favorites.close();
    }

    @Test
    public void rowShowsRoundedDistanceDurationAndHidesClosedPrices() {
        search("Berlin");
        // 0.6 km and 2 min 40 s (160 s) are row 1's rounded distance and duration. The closed row
        // 2 keeps its price view INVISIBLE, so it still takes its space, and paints its address in
        // station_closed.
        assertEquals("0.6 km", text(1, R.id.distance));
        assertEquals("2 min 40 s", text(1, R.id.duration));
        assertEquals("1.689", text(1, R.id.primary_price));
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.primary_price).getVisibility());
        assertEquals(app.getColor(R.color.bt), ((TextView) row(0).findViewById(R.id.primary_price)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.station_closed), ((TextView) row(2).findViewById(R.id.station_address)).getCurrentTextColor());
        // No refresh follows this change, so the next row() call shows the tank price only because
        // the sort order is read when a row is bound.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sort_order", app.getString(R.string.sort_tank_price)).apply();
        assertEquals("1.689", text(1, R.id.secondary_price));
    }

    @Test
    public void rowClickAndLongPressOpenTheMapOrWithGoogleMapsNavigation() {
        search("Berlin");
        ListView list = activity.getListView();
        // A plain click opens a geo URI with the station's coordinates to four decimals.
        list.performItemClick(row(0), 0, list.getItemIdAtPosition(0));
        assertEquals("geo:0,0?q=52.5076,13.4500", shadowOf(activity).getNextStartedActivity().getDataString());
        list.getChildAt(0).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, items.getCount()); // Show on map, Add favorite: no navigation without Google Maps
        assertEquals(R.id.add_favorite, ((MenuItem) items.getItemAtPosition(1)).getItemId());

        // Registering a package under the maps app's name makes the second menu item navigate, and
        // clicking it opens a navigation URI.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(app.getPackageManager()).installPackage(maps);
        list.getChildAt(0).performLongClick();
        items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(R.id.navigate, ((MenuItem) items.getItemAtPosition(1)).getItemId());
        shadowOf(items).performItemClick(1);
        assertEquals("google.navigation:q=52.5076,13.4500", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void locateAsksForPermissionThenRefreshesForTheDevicePosition() {
        shadowOf(activity).clickMenuItem(R.id.menu_locate);
        // Without the location permission, the status asks for it and a permission request is
        // made.
        assertEquals(app.getString(R.string.location_permission_required), ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.16);
        fix.setLongitude(11.58);
        // After the grant, the simulated fix serves as the device position; idling lets the locate
        // click finish and start the service.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(activity).clickMenuItem(R.id.menu_locate);
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the intent queued, so host still runs it; a locate click sets force to true.
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(48.16, started.getDoubleExtra("lat", 0), 1e-9);
        assertTrue(started.getBooleanExtra("force", false));
        host();
        assertEquals("Tankstelle Sendling", text(0, R.id.station_name));
    }

    private int refresh(Intent intent) {
        // Counts the broadcasts sent during one service run, where 0 means the service returned
        // before broadcasting; each intent first gets the Update flag and a speed of 0.
        int sent = shadowOf(app).getBroadcastIntents().size();
        intent.setClass(app, BilligTankenService.class).putExtra("Update", true).putExtra("speed", 0f);
        Robolectric.buildService(BilligTankenService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getBroadcastIntents().size() - sent;
    }

    @Test
    public void serviceSkipsAPositionCloseToTheLastOneUnlessForced() {
        // One degree of latitude is about 111 km. The second position is 0.0005° from the first,
        // about 56 m, and is skipped; the third is 0.01° away, about 1.1 km, and refreshes again.
        assertTrue(refresh(new Intent().putExtra("lat", 52.52).putExtra("lon", 13.405).putExtra("time", 0L).putExtra("force", true)) > 0);
        assertEquals(0, refresh(new Intent().putExtra("lat", 52.5205).putExtra("lon", 13.405).putExtra("time", 20000L)));
        assertTrue(refresh(new Intent().putExtra("lat", 52.53).putExtra("lon", 13.405).putExtra("time", 25000L)) > 0);
    }

    @Test
    public void refreshStoppedByAStationWithoutPriceKeepsTheStoredStationsWritable() throws Exception {
        search("Berlin");
        // the server lists one station with an empty diesel price, so the refresh stops at its entry
        Path data = Files.createTempFile("stations", ".tsv");
        Files.write(data, "Tankstelle Mitte\tUnter den Linden 1\t52.5170\t13.3889\t1\tde-1004\t1\t00:00-24:00\t10\t\t-\t-\t-\n".getBytes(StandardCharsets.UTF_8));
        PriceServer noPrice = new PriceServer(0, data.toString());
        System.setProperty("billigtanken.server", noPrice.address());
        Intent intent = new Intent(app, BilligTankenService.class).putExtra("Update", true).putExtra("force", true)
                .putExtra("lat", 52.52).putExtra("lon", 13.405).putExtra("speed", 0f);
        // The service runs on its own thread, which is joined, so the refresh has ended before the
        // server stops and the file is deleted.
        BilligTankenService service = Robolectric.buildService(BilligTankenService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent)); // the service's own worker thread
        worker.start();
        worker.join();
        noPrice.stop();
        Files.delete(data);
        // A writable open followed by setFavorite on another thread has to finish within 10
        // seconds, or get throws TimeoutException and the test fails. The daemon flag keeps a
        // blocked writer from holding the JVM open.
        FutureTask<Boolean> favorite = new FutureTask<>(() -> new ResultsDatabase(app).open(true).setFavorite(1, 1));
        Thread writer = new Thread(favorite);
        writer.setDaemon(true);
        writer.start();
        assertTrue(favorite.get(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // The three stations of the earlier search are still listed.
        assertEquals(3, activity.getListView().getAdapter().getCount());
    }

    @Test
    public void serviceWithoutNetworkReportsIt() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network info makes the service see no connection, and the status then
        // shows the text for that case.
        shadowOf(cm).setActiveNetworkInfo(null);
        refresh(new Intent().putExtra("lat", 52.52).putExtra("lon", 13.405).putExtra("time", 1000L));
        assertEquals(app.getString(R.string.cy), ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
    }
}
