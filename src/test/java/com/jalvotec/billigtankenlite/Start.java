package com.jalvotec.billigtankenlite;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
 * locate [LAT LON] | search PLACE [COUNTRY] | favorite ROW | click ROW | menu settings|help|about
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) throws Exception {
        PriceServer server = new PriceServer(0, "stubs/data/stations.tsv");
        System.setProperty("billigtanken.server", server.address());
        System.setProperty("start.args", String.join("\n", args));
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
        String[] a = System.getProperty("start.args", "").split("\n");
        for (int i = 0; i < a.length; i++) {
            String step = a[i];
            if (step.equals("locate")) {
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
                if (i + 1 < a.length && !isStep(a[i + 1])) {
                    Spinner country = dialog.findViewById(R.id.search_country);
                    for (int c = 0; c < country.getCount(); c++)
                        if (country.getItemAtPosition(c).toString().equalsIgnoreCase(a[i + 1])) country.setSelection(c);
                    i++;
                }
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (step.equals("favorite")) {
                row(activity, Integer.parseInt(a[++i])).findViewById(R.id.favorite_icon).performClick();
            } else if (step.equals("click")) {
                int n = Integer.parseInt(a[++i]);
                ListView list = activity.getListView();
                list.performItemClick(row(activity, n), n, list.getItemIdAtPosition(n));
            } else if (step.equals("menu")) {
                String item = a[++i];
                shadowOf(activity).clickMenuItem(item.equals("settings") ? R.id.menu_settings : item.equals("help") ? R.id.menu_help : R.id.about);
            } else {
                continue;
            }
            host(app);
            print(activity, step);
        }
        controller.pause().stop().destroy();
    }

    private static boolean isStep(String s) {
        return Arrays.asList("locate", "search", "favorite", "click", "menu").contains(s);
    }

    /** The host's part: runs the services that the app started and delivers the broadcasts. */
    private static void host(Application app) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            BilligTankenService service = Robolectric.buildService(BilligTankenService.class, intent).create().get();
            service.onHandleIntent(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View row(BilligTanken activity, int n) {
        ListView list = activity.getListView();
        return list.getAdapter().getView(n, null, list);
    }

    private static void print(BilligTanken activity, String step) {
        System.out.println("== after " + step);
        View status = activity.findViewById(R.id.status_background);
        if (status.getVisibility() == View.VISIBLE)
            System.out.println("status: " + ((TextView) activity.findViewById(R.id.status_text)).getText());
        ListView list = activity.getListView();
        if (list.getAdapter() == null || list.getAdapter().getCount() == 0)
            System.out.println(((TextView) activity.findViewById(android.R.id.empty)).getText());
        else for (int n = 0; n < list.getAdapter().getCount(); n++) {
            View v = row(activity, n);
            System.out.println(n + ": " + (v.findViewById(R.id.favorite_icon).getAlpha() == 1f ? "* " : "  ")
                    + text(v, R.id.station_name) + " | " + text(v, R.id.station_address) + " | " + text(v, R.id.distance)
                    + " " + text(v, R.id.duration) + " | " + text(v, R.id.primary_price) + " / " + text(v, R.id.secondary_price));
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("opens: " + (next.getComponent() != null ? next.getComponent().getShortClassName() : next.getData() != null ? next.getData() : next.getAction()));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
            dialog.dismiss();
        }
    }

    private static String text(View row, int id) {
        TextView t = row.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "-";
    }
}
