/*
 * Robolectric tests of the settings screen, the preference upgrade, the help page, the startup and
 * about dialogs and the rating screen. Each test reads and writes the application's default
 * SharedPreferences, which Robolectric provides fresh for every test, so each test begins as a
 * first run.
 */
package com.jalvotec.billigtankenlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void settingsShowSummariesAndResetInvalidEntries() {
        // The upgrade runs before the screen opens, so the summaries and checks below see the
        // first-run values.
        Preferences.upgradePreferences(app);
        Preferences screen = Robolectric.setupActivity(Preferences.class);
        assertEquals("Fuel type (Diesel)", screen.findPreference("fuel_type").getSummary().toString());
        // without the maps app the click action is forced to the map and locked
        assertEquals(app.getString(R.string.al), prefs.getString("click_action", ""));
        assertFalse(screen.findPreference("click_action").isEnabled());

        ((EditTextPreference) screen.findPreference("tank_volume")).setText("120");
        // 120 is rejected: the store holds 65 again, which is the first-run value, a toast is
        // shown, and the summary follows the stored value rather than the typed one.
        assertEquals("65", prefs.getString("tank_volume", ""));
        assertEquals(app.getString(R.string.ei), ShadowToast.getTextOfLatestToast());
        assertEquals("Tank volume (65 l)", screen.findPreference("tank_volume").getSummary().toString());
        ((EditTextPreference) screen.findPreference("consumption")).setText("0.5");
        // 0.5 reverts to 7.5 while 6.2 is kept as typed, so a well-formed decimal alone does not
        // decide whether a consumption value is accepted.
        assertEquals("7.5", prefs.getString("consumption", ""));
        assertEquals(app.getString(R.string.dt), ShadowToast.getTextOfLatestToast());
        ((EditTextPreference) screen.findPreference("consumption")).setText("6.2");
        assertEquals("6.2", prefs.getString("consumption", ""));
    }

    @Test
    public void upgradeRewritesValuesOfOlderVersionsAndSetsDefaultsOnFirstRun() {
        // On a first run the upgrade writes the defaults and stores the current version string.
        // click_action starts at R.string.ak here, whereas the settings screen in the test above
        // forced it to R.string.al because the maps app was absent.
        Preferences.upgradePreferences(app);
        assertEquals("65", prefs.getString("tank_volume", ""));
        assertEquals(app.getString(R.string.ak), prefs.getString("click_action", ""));
        assertEquals(app.getString(R.string.ah), prefs.getString("app_version", ""));

        // apply updates the in-memory preferences at once, so the next upgrade already reads
        // version 1.03 and the old foreground interval.
        prefs.edit().putString("app_version", "1.03").putString("time_interval_foreground", "1").apply();
        Preferences.upgradePreferences(app);
        assertEquals(app.getString(R.string.fl), prefs.getString("time_interval_background", ""));
        assertEquals(app.getString(R.string.fo), prefs.getString("time_interval_foreground", ""));
        assertEquals(app.getString(R.string.ak), prefs.getString("click_action", ""));

        // From 1.40, a background interval of 240 and an arbitrary click action x are both
        // rewritten, and the action goes back to its first-run value.
        prefs.edit().putString("app_version", "1.40").putString("time_interval_background", "240")
                .putString("click_action", "x").apply();
        Preferences.upgradePreferences(app);
        assertEquals(app.getString(R.string.fn), prefs.getString("time_interval_background", ""));
        assertEquals(app.getString(R.string.ak), prefs.getString("click_action", ""));
    }

    @Test
    public void helpLoadsThePageOfTheLanguage() {
        WebView page = Robolectric.setupActivity(Help.class).findViewById(R.id.cr);
        assertEquals("file:///android_asset/help_en.html", shadowOf(page).getLastLoadedUrl());
        // The new qualifiers reach activities built afterwards, which is why a second Help
        // activity is set up to load the German page.
        RuntimeEnvironment.setQualifiers("de");
        page = Robolectric.setupActivity(Help.class).findViewById(R.id.cr);
        assertEquals("file:///android_asset/help_de.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void startupInfoShowsOnceAndAboutShowsNameAndVersion() {
        BilligTanken activity = Robolectric.setupActivity(BilligTanken.class);
        // The first start shows the startup info as the latest dialog; the menu click then
        // replaces it, as latest, with the about dialog.
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.startup_info_title), shadowOf(info).getTitle().toString());
        shadowOf(activity).clickMenuItem(2131296418);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("BilligTanken Lite v1.80", ((TextView) about.findViewById(R.id.version_text)).getText().toString());

        // reset forgets the earlier dialogs, so a null latest dialog proves that the second start,
        // sharing the same preferences, opened none.
        ShadowDialog.reset();
        Robolectric.setupActivity(BilligTanken.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingIsAskedForOnlyOnceItsTimeHasPassed() {
        BilligTanken activity = Robolectric.setupActivity(BilligTanken.class);
        // The first start schedules the rating prompt in the future and so starts no activity.
        assertTrue(prefs.getLong("AppRatingNextTimestamp", 0) > System.currentTimeMillis());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A timestamp of 1 ms lies in the past, so the next start opens AppRating.
        prefs.edit().putLong("AppRatingNextTimestamp", 1).apply();
        activity = Robolectric.setupActivity(BilligTanken.class);
        assertEquals(AppRating.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingButtonsStoreTheChoice() {
        ActivityController<AppRating> controller = Robolectric.buildActivity(AppRating.class).setup();
        AppRating rating = controller.get();
        // With the bar left at its initial rating, this click stores 5, opens the store page and
        // leaves the screen open. After setRating(2), the same click shows a toast, stores 2 and
        // finishes the screen.
        rating.findViewById(R.id.b_).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(rating).getNextStartedActivity().getDataString());
        assertEquals(5, prefs.getInt("AppRating", 0));
        assertFalse(rating.isFinishing());

        ((RatingBar) rating.findViewById(R.id.ba)).setRating(2);
        rating.findViewById(R.id.b_).performClick();
        assertEquals(app.getString(R.string.ac), ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs.getInt("AppRating", 0));
        assertTrue(rating.isFinishing());

        // A new rating screen starts from the stored 2 stars.
        rating = Robolectric.setupActivity(AppRating.class);
        assertEquals(2f, ((RatingBar) rating.findViewById(R.id.ba)).getRating(), 0f);
        rating.findViewById(R.id.b9).performClick();
        Intent mail = shadowOf(rating).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.ad), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        rating.findViewById(R.id.b7).performClick();
        // 13 days is 13 × 24 × 60 × 60 × 1000 = 1,123,200,000 ms past now, and the later choice
        // must push the prompt beyond that.
        assertTrue(prefs.getLong("AppRatingNextTimestamp", 0) > System.currentTimeMillis() + 13L * 24 * 60 * 60 * 1000);
        rating.findViewById(R.id.b8).performClick();
        // The default of -1 tells a stored 0 apart from a missing key.
        assertEquals(0, prefs.getLong("AppRatingNextTimestamp", -1));
    }
}
