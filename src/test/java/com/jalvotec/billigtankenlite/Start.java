/*
 * main starts the PriceServer and passes its address and the command line to the test through
 * system properties. It then runs this class's single test with JUnitCore, because Robolectric
 * builds its Android environment only inside its test runner. run drives one BilligTanken activity
 * through the steps. After each handled step, host runs the services the app started and print
 * writes out the screen. The static screen field connects print, which opens a started app
 * activity, with show and with the setting and rate steps that reuse it.
 */
package com.jalvotec.billigtankenlite;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.PriceServer;

/**
 * Starts the app as its host would: the main screen under Robolectric, with the price server
 * stand-in running. Each argument group is a user's input; the screen is printed after each.
 * locate [LAT LON] | search PLACE [COUNTRY] | favorite ROW | click ROW | hold ROW [map|navigate|add|remove]
 * | menu settings|help|about | setting KEY VALUE | rate STARS|later|never|mail | widget | maps
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The app's screen that the host last opened over the main one. */
    private static Activity screen;

    /**
     * The arguments travel as one newline-joined property because JUnitCore creates the test
     * itself and passes it nothing; an argument that contains a newline would become two tokens.
     */
    public static void main(String[] args) throws Exception {
        PriceServer server = new PriceServer(0, "stubs/data/stations.tsv");
        System.setProperty("billigtanken.server", server.address());
        System.setProperty("start.args", String.join("\n", args));
        // JUnitCore reports failures in its result instead of throwing, so the server is stopped
        // and the exit status is the failure count, 0 when every check held.
        int failures = JUnitCore.runClasses(Start.class).getFailureCount();
        server.stop();
        System.exit(failures);
    }

    @Test
    public void run() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        ActivityController<BilligTanken> controller = Robolectric.buildActivity(BilligTanken.class).setup();
        BilligTanken activity = controller.get();
        print(activity, "start");
        // With no arguments, the split yields one empty token, which matches no step and falls
        // through to the final continue.
        String[] a = System.getProperty("start.args", "").split("\n");
        for (int i = 0; i < a.length; i++) {
            String step = a[i];
            if (step.equals("locate")) {
                // Coordinates are read only when two tokens follow and the first looks numeric.
                // For example, locate 52.5 13.4 starting at index 0 of 3 gives 2 < 3. Otherwise
                // nothing is granted or simulated, and the click meets whatever permission an
                // earlier step left in place.
                if (i + 2 < a.length + 0 && a[i + 1].matches("-?[0-9.]+")) {
                    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                    Location fix = new Location(LocationManager.GPS_PROVIDER);
                    fix.setLatitude(Double.parseDouble(a[++i]));
                    fix.setLongitude(Double.parseDouble(a[++i]));
                    fix.setTime(System.currentTimeMillis());
                    shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
                }
                shadowOf(activity).clickMenuItem(R.id.menu_locate);
            } else if (step.equals("search")) {
                shadowOf(activity).clickMenuItem(R.id.menu_search);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                ((EditText) dialog.findViewById(R.id.search_location_text)).setText(a[++i]);
                // A following token that is not a step name is taken as the country and compared
                // with the spinner items, ignoring case. The token is consumed even if no item
                // matches, and the spinner then keeps its selection.
                if (i + 1 < a.length && !isStep(a[i + 1])) {
                    Spinner country = dialog.findViewById(R.id.search_country);
                    for (int c = 0; c < country.getCount(); c++)
                        if (country.getItemAtPosition(c).toString().equalsIgnoreCase(a[i + 1])) country.setSelection(c);
                    i++;
                }
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (step.equals("favorite")) {
                // row builds a fresh view from the adapter, so the icon is clicked on a view bound
                // to row n even if that row is not laid out.
                row(activity, Integer.parseInt(a[++i])).findViewById(R.id.favorite_icon).performClick();
            } else if (step.equals("click")) {
                int n = Integer.parseInt(a[++i]);
                ListView list = activity.getListView();
                // performItemClick calls the list's item click listener with the adapter's own id
                // for row n.
                list.performItemClick(row(activity, n), n, list.getItemIdAtPosition(n));
            } else if (step.equals("hold")) {
                // the host's long press: the list's child view asks the window for its context menu
                ListView list = activity.getListView();
                int n = Integer.parseInt(a[++i]);
                // setSelection brings row n into the laid-out range and idling runs that layout.
                // getChildAt counts only laid-out children, so with row 3 first on screen, row 5
                // is child 2.
                list.setSelection(n);
                shadowOf(Looper.getMainLooper()).idle();
                list.getChildAt(n - list.getFirstVisiblePosition()).performLongClick();
                // The context menu comes up as an AlertDialog; its title and items are printed
                // before any choice is made.
                AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
                System.out.println("menu: " + shadowOf(menu).getTitle());
                ListView items = menu.getListView();
                for (int m = 0; m < items.getCount(); m++) System.out.println("  " + items.getItemAtPosition(m));
                // The choice words map to menu ids, and any word other than map, navigate and add
                // means remove_favorite; an id that is not in the menu clicks nothing. Without a
                // choice the menu is dismissed, so print does not report it.
                if (i + 1 < a.length && !isStep(a[i + 1])) {
                    String item = a[++i];
                    for (int m = 0; m < items.getCount(); m++)
                        if (((MenuItem) items.getItemAtPosition(m)).getItemId() == (item.equals("map") ? R.id.show_map
                                : item.equals("navigate") ? R.id.navigate : item.equals("add") ? R.id.add_favorite : R.id.remove_favorite))
                            shadowOf(items).performItemClick(m);
                } else {
                    menu.dismiss();
                }
            } else if (step.equals("maps")) {
                // Registers a package under the maps app's name so that the app finds it
                // installed; continue skips host and print, so this step prints only its own line.
                PackageInfo maps = new PackageInfo();
                maps.packageName = "com.google.android.apps.maps";
                maps.applicationInfo = new ApplicationInfo();
                maps.applicationInfo.packageName = maps.packageName;
                shadowOf(app.getPackageManager()).installPackage(maps);
                System.out.println("Google Maps installed");
                continue;
            } else if (step.equals("menu")) {
                String item = a[++i];
                shadowOf(activity).clickMenuItem(item.equals("settings") ? R.id.menu_settings : item.equals("help") ? R.id.menu_help : R.id.about);
            } else if (step.equals("setting")) {
                shadowOf(activity).clickMenuItem(R.id.menu_settings);
                // print has to run first: it opens the Preferences activity that the menu started
                // and stores it in screen, which findPreference then uses.
                print(activity, "menu settings");
                Preference pref = ((Preferences) screen).findPreference(a[++i]);
                String value = a[++i];
                // A preference that is neither an edit text nor a list is taken as two-state.
                // Boolean.parseBoolean turns every value other than true, in any case, into false.
                if (pref instanceof EditTextPreference) ((EditTextPreference) pref).setText(value);
                else if (pref instanceof ListPreference) ((ListPreference) pref).setValue(value);
                else ((TwoStatePreference) pref).setChecked(Boolean.parseBoolean(value));
                System.out.println("  " + pref.getKey() + ": " + (pref instanceof TwoStatePreference ? ((TwoStatePreference) pref).isChecked() : pref.getSummary()));
                // Toasts caused by the change are printed here and then reset, so the print after
                // this step does not repeat them.
                if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
                // The settings screen is finished and the main activity is paused and resumed, as
                // when returning from settings.
                screen.finish();
                controller.pause().resume();
            } else if (step.equals("rate")) {
                String choice = a[++i];
                // the prompt comes two weeks after the first start; until then the host opens the screen (am start)
                if (!(screen instanceof AppRating) || screen.isFinishing()) show(screen = Robolectric.setupActivity(AppRating.class));
                // A single digit sets the bar first, and every word other than later, never and
                // mail, digits included, clicks the same id. The rating screen's own started
                // activity and state are printed here, because print reads only the main activity.
                if (choice.matches("[0-9]")) ((RatingBar) screen.findViewById(R.id.ba)).setRating(Integer.parseInt(choice));
                screen.findViewById(choice.equals("later") ? R.id.b7 : choice.equals("never") ? R.id.b8 : choice.equals("mail") ? R.id.b9 : R.id.b_).performClick();
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) System.out.println("opens: " + (next.getData() != null ? next.getData() : next.getAction()));
                System.out.println(screen.isFinishing() ? "rating screen closed" : "rating screen open");
            } else if (step.equals("widget")) {
                // Creates a widget instance with layout ap and prints its three texts, showing
                // hidden ones as -.
                int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(BilligTankenWidget.class, R.layout.ap);
                View w = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
                System.out.println("widget: " + text(w, R.id.gi) + " | " + text(w, R.id.ge) + " | " + text(w, R.id.gj));
            } else {
                continue;
            }
            host(app);
            print(activity, step);
        }
        controller.pause().stop().destroy();
    }

    /**
     * Lets the optional arguments of search and hold be told apart from the next step; a country
     * or choice spelled like a step name would start that step instead.
     */
    private static boolean isStep(String s) {
        return Arrays.asList("locate", "search", "favorite", "click", "menu", "setting", "rate", "widget", "hold", "maps").contains(s);
    }

    /** The host's part: runs the services that the app started and delivers the broadcasts. */
    private static void host(Application app) {
        // Idling first runs the main-looper work that starts services. Each started intent is then
        // handled on this thread by calling onHandleIntent directly after onCreate, and idling
        // again delivers whatever the service posted or broadcast. The loop ends only when no
        // started service is left, including services started while handling earlier ones.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            BilligTankenService service = Robolectric.buildService(BilligTankenService.class, intent).create().get();
            service.onHandleIntent(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View row(BilligTanken activity, int n) {
        // A new view is built for row n on every call, so it shows the adapter's data at that
        // moment.
        ListView list = activity.getListView();
        return list.getAdapter().getView(n, null, list);
    }

    private static void print(BilligTanken activity, String step) {
        System.out.println("== after " + step);
        View status = activity.findViewById(R.id.status_background);
        if (status.getVisibility() == View.VISIBLE)
            System.out.println("status: " + ((TextView) activity.findViewById(R.id.status_text)).getText());
        ListView list = activity.getListView();
        // When there is no adapter or no rows, the list's empty text is printed instead.
        if (list.getAdapter() == null || list.getAdapter().getCount() == 0)
            System.out.println(((TextView) activity.findViewById(android.R.id.empty)).getText());
        else for (int n = 0; n < list.getAdapter().getCount(); n++) {
            View v = row(activity, n);
            // A row prints as its index, then * for a favorite icon at full opacity, then name,
            // address, distance and duration, both prices and the text colours, e.g. 0: * Name |
            // Street | 0.6 km 2 min 40 s | 1.689 / - | colours …; row_layout's background has to
            // be a ColorDrawable or the cast fails.
            System.out.println(n + ": " + (v.findViewById(R.id.favorite_icon).getAlpha() == 1f ? "* " : "  ")
                    + text(v, R.id.station_name) + " | " + text(v, R.id.station_address) + " | " + text(v, R.id.distance)
                    + " " + text(v, R.id.duration) + " | " + text(v, R.id.primary_price) + " / " + text(v, R.id.secondary_price)
                    + " | colours " + color(v, R.id.station_name) + " " + color(v, R.id.primary_price) + " " + color(v, R.id.secondary_price)
                    + " on " + String.format("#%06X", ((ColorDrawable) v.findViewById(R.id.row_layout).getBackground()).getColor() & 0xFFFFFF));
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // getNextStartedActivity consumes the intent. An intent with a component is an app screen:
        // it is built with the same intent, stored in screen and shown. An intent with data, such
        // as a geo link, or with only an action is just printed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("opens: " + (next.getComponent() != null ? next.getComponent().getShortClassName() : next.getData() != null ? next.getData() : next.getAction()));
        if (next != null && next.getComponent() != null) {
            try {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                show(screen);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is still showing is printed by its title and dismissed, so the next step
        // does not report it again.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
            dialog.dismiss();
        }
    }

    /** Prints the app's other screens: the settings with their summaries, the help page, the rating screen. */
    private static void show(Activity screen) {
        // Lists only the preferences directly in the root screen; a disabled one also prints the
        // raw value stored under its key.
        if (screen instanceof Preferences) {
            PreferenceScreen prefs = ((Preferences) screen).getPreferenceScreen();
            for (int n = 0; n < prefs.getPreferenceCount(); n++)
                System.out.println("  " + prefs.getPreference(n).getKey() + ": " + (prefs.getPreference(n) instanceof TwoStatePreference
                        ? ((TwoStatePreference) prefs.getPreference(n)).isChecked() : prefs.getPreference(n).getSummary())
                        + (prefs.getPreference(n).isEnabled() ? "" : " (locked, stored: " + prefs.getPreference(n).getSharedPreferences().getAll().get(prefs.getPreference(n).getKey()) + ")"));
        } else if (screen instanceof Help) {
            System.out.println("  page: " + shadowOf((WebView) screen.findViewById(R.id.cr)).getLastLoadedUrl());
        } else if (screen instanceof AppRating) {
            System.out.println("  " + ((TextView) screen.findViewById(R.id.b6)).getText() + " " + ((RatingBar) screen.findViewById(R.id.ba)).getRating() + " stars");
        }
    }

    private static String color(View row, int id) {
        // The mask drops the alpha byte, so 0xFF336699 prints as #336699.
        return String.format("#%06X", ((TextView) row.findViewById(id)).getCurrentTextColor() & 0xFFFFFF);
    }

    private static String text(View row, int id) {
        TextView t = row.findViewById(id);
        // Views that are INVISIBLE or GONE print as -, as a closed station's hidden price does.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "-";
    }
}
