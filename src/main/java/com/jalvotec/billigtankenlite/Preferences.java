/*
 * Migrates and shows the app's settings, all kept in the default shared preferences. The static
 * upgradePreferences compares the stored app version with a series of version thresholds, rewrites
 * or adds values for each threshold the old version falls below, saves the current version, and
 * writes first-run defaults once. The settings screen loads its items from an XML resource in
 * onCreate, refreshes every summary in onResume, and listens for changes until onPause. Each
 * change is validated first, with bad tank volume or consumption entries reset and reported in a
 * toast, and then the summary for that key is rebuilt.
 */
package com.jalvotec.billigtankenlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

/**
 * The activity is its own change listener, so only edits made between onResume and onPause are
 * validated and summarised.
 */
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * These references are bound by key in onCreate and stay null until then; updateSummary and
     * validateInput read them, so those methods need onCreate to have run first.
     */
    private ListPreference fuelType;
    private EditTextPreference tankVolume;
    private EditTextPreference consumption;
    private ListPreference maxDistance;
    private ListPreference maxResults;
    private ListPreference sortOrder;
    private ListPreference clickAction;
    private ListPreference priceChangeNotification;

    /**
     * Must run before the stored values are read elsewhere, because it rewrites values whose
     * meaning changed between versions; every step reads and writes the default shared preferences
     * of the given context.
     */
    public static void upgradePreferences(Context context) {
        // With no stored version this falls back to "1.03", so a fresh install passes every
        // threshold check below before the first-run defaults are applied.
        String prevAppVersion = PreferenceManager.getDefaultSharedPreferences(context).getString("app_version", "1.03");

        // String.compareTo compares character by character, not by number: a stored "1.03" is
        // below "1.04" because '3' < '4'.
        if (prevAppVersion.compareTo("1.04") < 0) {
            // Add new preferences with their default values
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("time_interval_background", context.getString(R.string.fj)).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("travelling_mode_speed", context.getString(R.string.fx)).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sort_order_travelling", context.getString(R.string.f5)).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("favorites_top_travelling", false).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("only_open_travelling", true).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("exact_distances_travelling", true).apply();
        }

        if (prevAppVersion.compareTo("1.09") < 0) {
            // apply() updates the in-memory preferences at once, so this read already sees the
            // value written by the 1.04 step when both steps run.
            if(PreferenceManager.getDefaultSharedPreferences(context).getString("time_interval_background", context.getString(R.string.fl)).equals(context.getString(R.string.fj))) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("time_interval_background", context.getString(R.string.fl)).apply();
            }
        }

        if (prevAppVersion.compareTo("1.16") < 0) {
            // For versions below 1.51 this value is later overwritten again by the 1.51 step,
            // because the steps run in order and the last write wins.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("click_action", context.getString(R.string.al)).apply();
        }

        if (prevAppVersion.compareTo("1.18") < 0) {
            // Each of the four checks reads fuel_type again, but the writes only touch the
            // per-country keys, so all four compare the same stored value; an absent fuel_type
            // counts as R.string.bj.
            if(PreferenceManager.getDefaultSharedPreferences(context).getString("fuel_type", context.getString(R.string.bj)).equals(context.getString(R.string.bj))) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fuel_type_de", context.getString(R.string.bj)).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fuel_type_at", context.getString(R.string.bj)).apply();
            }

            if(PreferenceManager.getDefaultSharedPreferences(context).getString("fuel_type", context.getString(R.string.bj)).equals(context.getString(R.string.bm))) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fuel_type_de", context.getString(R.string.bl)).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fuel_type_at", context.getString(R.string.bm)).apply();
            }

            if(PreferenceManager.getDefaultSharedPreferences(context).getString("fuel_type", context.getString(R.string.bj)).equals(context.getString(R.string.bl))) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fuel_type_de", context.getString(R.string.bl)).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fuel_type_at", context.getString(R.string.bm)).apply();
            }

            if(PreferenceManager.getDefaultSharedPreferences(context).getString("fuel_type", context.getString(R.string.bj)).equals(context.getString(R.string.bk))) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fuel_type_de", context.getString(R.string.bk)).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fuel_type_at", context.getString(R.string.bm)).apply();
            }
        }

        if (prevAppVersion.compareTo("1.19") < 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("favorites_manual", false).apply();
        }

        if (prevAppVersion.compareTo("1.24") < 0) {
            try {
                // getApplicationInfo throws NameNotFoundException when the package is not
                // installed, and only in that case is click_action reset.
                context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            } catch (PackageManager.NameNotFoundException e) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("click_action", context.getString(R.string.al)).apply();
            }

            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_name", true).apply();
        }

        // By character comparison "1.24" is below "1.5" because '2' < '5', so an install stored at
        // 1.24 still runs this step.
        if (prevAppVersion.compareTo("1.5") < 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fuel_type_it", context.getString(R.string.bj)).apply();

            // Reset background intervals above 180
            if (Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("time_interval_background", context.getString(R.string.fl))) > 180) {
                // Integer.valueOf throws NumberFormatException for a stored value that is not a
                // whole number, and nothing in this method catches it.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("time_interval_background", context.getString(R.string.fn)).apply();
            }
        }

        // "1.5" is below "1.51" because it is a prefix of it, so a version saved as 1.5 also runs
        // this step.
        if (prevAppVersion.compareTo("1.51") < 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("click_action", context.getString(R.string.ak)).apply();
        }

        if (prevAppVersion.compareTo("1.52") < 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("price_change_notification", context.getString(R.string.da)).apply();
        }

        if (prevAppVersion.compareTo("1.57") < 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("theme_light", true).apply();
        }

        if (prevAppVersion.compareTo("1.58") < 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fuel_type_fr", context.getString(R.string.bj)).apply();
        }

        if (prevAppVersion.compareTo("1.70") < 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fuel_type", context.getString(R.string.bj)).apply();
        }

        // As in the 1.5 step, the stored foreground interval must parse as an integer; only a
        // value of exactly 1 is replaced.
        if (prevAppVersion.compareTo("1.78") < 0) {
            // Replace a foreground interval of 1
            if (Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("time_interval_foreground", context.getString(R.string.fq))) == 1) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("time_interval_foreground", context.getString(R.string.fo)).apply();
            }
        }


        // Preferences updated, save version
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_version", context.getString(R.string.ah)).apply();


        // If user opened the app for the first time, set preferences to their defaults
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PreferencesDefaultSet", false)) {
            // Set flag true so that this won't run again
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PreferencesDefaultSet", true).apply();

            // The first-run block runs after the version has been saved and overwrites several
            // values the migration steps just wrote, so on a fresh install click_action ends as
            // R.string.ak and fuel_type as R.string.bj.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("theme_light", true).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fuel_type", context.getString(R.string.bj)).apply();
            // These two are stored as strings because the screen edits them as text; "65" and
            // "7.5" lie inside the ranges that validateInput accepts.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("tank_volume", "65").apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("consumption", "7.5").apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("max_distance", context.getString(R.string.c9)).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("max_results", context.getString(R.string.ci)).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sort_order", context.getString(R.string.f4)).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("click_action", context.getString(R.string.ak)).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_name", true).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("favorites_top", false).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("favorites_manual", false).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("only_open", false).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("price_change_notification", context.getString(R.string.da)).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("favorites_preferred", false).apply();
        }
    }

    /**
     * Builds a summary as a label resource followed by the current value in brackets; keys not
     * listed here are ignored, so changes to other settings leave the summaries as they are.
     */
    private void updateSummary(String key) {
        switch (key) {
            case "fuel_type":
                // getEntry returns the shown label for the stored value, not the value itself; if
                // the value matches no entry it returns null, and the concatenation then shows
                // "null" in the brackets.
                String fuelType_Value = (String) fuelType.getEntry();
                fuelType.setSummary((getString(R.string.e5)) + " (" + fuelType_Value + ")");
                break;

            case "tank_volume":
                // Edit-text items show their raw text plus a unit resource, so after a reset by
                // validateInput the summary shows the reset text.
                String tankVolume_Value = tankVolume.getText();
                tankVolume.setSummary((getString(R.string.ej)) + " (" + tankVolume_Value + " " + (getString(R.string.ek)) + ")");
                break;

            case "consumption":
                String consumption_Value = consumption.getText();
                consumption.setSummary((getString(R.string.du)) + " (" + consumption_Value + " " + (getString(R.string.dv)) + ")");
                break;

            case "max_distance":
                String maxDistance_Value = (String) maxDistance.getEntry();
                maxDistance.setSummary((getString(R.string.e7)) + " (" + maxDistance_Value + ")");
                break;

            case "max_results":
                String maxResults_Value = (String) maxResults.getEntry();
                maxResults.setSummary((getString(R.string.e9)) + " (" + maxResults_Value + ")");
                break;

            case "sort_order":
                String sortOrder_Value = (String) sortOrder.getEntry();
                sortOrder.setSummary((getString(R.string.eg)) + " (" + sortOrder_Value + ")");
                break;

            case "click_action":
                String clickAction_Value = (String) clickAction.getEntry();
                clickAction.setSummary((getString(R.string.dr)) + " (" + clickAction_Value + ")");
                break;

            case "price_change_notification":
                String priceChangeNotification_Value = (String) priceChangeNotification.getEntry();
                priceChangeNotification.setSummary((getString(R.string.ec)) + " (" + priceChangeNotification_Value + ")");
                break;
        }

    }

    /**
     * Only tank_volume and consumption are checked; for any other key nothing happens. It runs
     * before updateSummary, so the summary already shows any reset value.
     */
    private void validateInput(SharedPreferences sharedPreferences, String key) {
        boolean validated = true;

        if (key.equals("tank_volume")) {
            validated = false;
            String tankVolume_Value = sharedPreferences.getString(key, "");
            try {
                // Accepts whole numbers from 20 to 100 inclusive: "65" passes, while "120" fails
                // the range test and "65.5" fails to parse; both end in a reset.
                int volume = Integer.parseInt(tankVolume_Value);
                if (!(volume < 20 || volume > 100)) {
                    validated = true;
                }
            } catch (Exception ignored) {
            }
            if (!validated) {
                // setText stores the new text, which fires onSharedPreferenceChanged again for
                // this key; "65" passes that second check, so the calls stop there.
                tankVolume.setText("65");
                Toast.makeText(this, getString(R.string.ei), Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("consumption")) {
            validated = false;
            String consumption_Value = sharedPreferences.getString(key, "");
            try {
                // Accepts decimals from 1 to 20 inclusive, so "7.5" passes while "0.5", "25" or
                // empty text is reset to "7.5".
                float upperLimit = Float.parseFloat(consumption_Value);
                if ((!(upperLimit < 1) && !(upperLimit > 20))) {
                    validated = true;
                }
            } catch (Exception ignored) {
            }
            if (!validated) {
                consumption.setText("7.5");
                Toast.makeText(this, getString(R.string.dt), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must hold a Toolbar with id g2, or findViewById returns null and the
        // following calls fail.
        setContentView(R.layout.ag);

        Toolbar myToolbar = findViewById(R.id.g2);
        myToolbar.setTitle(getString(R.string.cr));
        myToolbar.setSubtitle("✨ Release by Jordan Example ✨");

        // The preference items must be loaded before the lookups below; each cast assumes the XML
        // declares that key with the matching preference type.
        addPreferencesFromResource(R.xml.a);
        fuelType = (ListPreference) getPreferenceScreen().findPreference("fuel_type");
        tankVolume = (EditTextPreference) getPreferenceScreen().findPreference("tank_volume");
        consumption = (EditTextPreference) getPreferenceScreen().findPreference("consumption");
        maxDistance = (ListPreference) getPreferenceScreen().findPreference("max_distance");
        maxResults = (ListPreference) getPreferenceScreen().findPreference("max_results");
        sortOrder = (ListPreference) getPreferenceScreen().findPreference("sort_order");
        clickAction = (ListPreference) getPreferenceScreen().findPreference("click_action");
        priceChangeNotification = (ListPreference) getPreferenceScreen().findPreference("price_change_notification");

        // Reset and disable the click action setting if "com.google.android.apps.maps" isn't installed
        try {
            // Without that package installed, click_action is forced to R.string.al and the item
            // is disabled so the user cannot change it.
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
        } catch (PackageManager.NameNotFoundException e) {
            // This writes to the shared preferences directly rather than through the
            // ListPreference, and the listener is not registered yet, so no validation or summary
            // update runs for this write.
            PreferenceManager.getDefaultSharedPreferences(Preferences.this).edit().putString("click_action", getString(R.string.al)).apply();
            clickAction.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here pairs with the registration in onResume, so changes made
        // while the screen is paused run no validation and touch no widgets.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Summaries are rebuilt from the current values on every resume, because changes made
        // while the listener was off would otherwise leave them stale.
        updateSummary("fuel_type");
        updateSummary("tank_volume");
        updateSummary("consumption");
        updateSummary("max_distance");
        updateSummary("max_results");
        updateSummary("sort_order");
        updateSummary("click_action");
        updateSummary("price_change_notification");

        // Registration comes after the summaries are filled in, so refreshing them here cannot
        // call back into onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Validation runs before the summary update so that a value reset by validateInput is what
        // the summary shows.
        validateInput(sharedPreferences, key);
        updateSummary(key);
    }
}
