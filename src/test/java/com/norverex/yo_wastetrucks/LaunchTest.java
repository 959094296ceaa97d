/*
 * Drives the splash launch through its branches. Each test prepares shared preferences and the
 * remote configuration, launches SplashActivity, then checks which screen follows, what
 * preferences and the App singleton hold, and which update dialog appears. The assertions imply
 * the installed version is 44, so saved versions and configuration bounds are chosen around it.
 */
package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norverex.yo_wastetrucks.Model.FirebaseRemoteConfigurations;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends SignInSteps {

    /**
     * Seconds since the epoch. The configuration's update time and the token time are both written
     * on this scale, so the ages below are plain second counts.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Edits the App's live configuration and stores its string form, so the launch reads these
     * values. The age is subtracted from now, so 0 means it was just updated.
     */
    private void saveConfiguration(String minimum, String latest, long age) {
        FirebaseRemoteConfigurations config = App.getInstance().getRemoteConfigurations();
        config.setMinimumAppVersion(minimum);
        config.setLatestAppVersion(latest);
        config.setTimeUpdated(now() - age);
        PrefUtils.setSharedPref(PrefUtils.FIREBASE_REMOTE_CONFIGURATIONS, config.toString());
    }

    private AlertDialog updateDialog() {
        // Polls because the splash may show its dialog only after asynchronous work. The cast
        // fails if the latest dialog is not an androidx AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // A fresh install saves the configuration and signs in; a signed-in hauler goes Home.
    @Test
    public void launchSavesConfigurationAndRoutesSignedInHaulerHome() {
        signedIn();
        assertEquals("http://localhost:8089/api/", App.getInstance().getRemoteConfigurations().getGetNorverexBaseUrlProduction());
        // Saving the installed version 44 stops the launch from treating this as a version change,
        // which would sign out.
        PrefUtils.setSharedPref(PrefUtils.SAVED_APP_VERSION, 44);
        String token = PrefUtils.getSharedPref(PrefUtils.ACCESS_TOKEN);
        next(launchApp(), HomeActivity.class);
        // A fresh token is left alone, and the current company is restored.
        assertEquals(token, PrefUtils.getSharedPref(PrefUtils.ACCESS_TOKEN));
        assertEquals("CHU-2001", App.getInstance().getCurrentCompany().getChu_number());
    }

    @Test
    public void expiredTokenIsRefreshedKeepingTheSession() {
        signedIn();
        PrefUtils.setSharedPref(PrefUtils.SAVED_APP_VERSION, 44);
        String token = PrefUtils.getSharedPref(PrefUtils.ACCESS_TOKEN);
        // Back-dating the token by 3700 seconds makes it old enough that a new token is expected,
        // while the session is kept.
        PrefUtils.setSharedPref(PrefUtils.ACCESS_TOKEN_TIME, now() - 3700);
        next(launchApp(), HomeActivity.class);
        settle();
        assertNotEquals(token, PrefUtils.getSharedPref(PrefUtils.ACCESS_TOKEN));
        assertNotNull(App.getInstance().getUserSession());
    }

    @Test
    public void refusedRefreshSignsOutKeepingVersionAndConfiguration() {
        signedIn();
        PrefUtils.setSharedPref(PrefUtils.SAVED_APP_VERSION, 44);
        // Refreshing this token is expected to fail. That signs out and clears the session,
        // company and token, but the saved version and configuration survive.
        PrefUtils.setSharedPref(PrefUtils.ACCESS_TOKEN, "revoked");
        PrefUtils.setSharedPref(PrefUtils.ACCESS_TOKEN_TIME, now() - 3700);
        next(launchApp(), PhoneActivity.class);
        assertNull(App.getInstance().getUserSession());
        assertNull(App.getInstance().getCurrentCompany());
        assertEquals("", PrefUtils.getSharedPref(PrefUtils.ACCESS_TOKEN));
        assertEquals(44, PrefUtils.getIntPref(PrefUtils.SAVED_APP_VERSION));
        assertNotNull(App.getInstance().getRemoteConfigurations());
    }

    @Test
    public void anotherSavedVersionSignsOutAndRecordsOnlyANewerInstall() {
        signedIn();
        // A saved 43 differs from 44, so the launch signs out and records 44. A saved 45 also
        // signs out but stays as it is.
        PrefUtils.setSharedPref(PrefUtils.SAVED_APP_VERSION, 43);
        next(launchApp(), PhoneActivity.class);
        assertEquals(44, PrefUtils.getIntPref(PrefUtils.SAVED_APP_VERSION));
        signedIn();
        PrefUtils.setSharedPref(PrefUtils.SAVED_APP_VERSION, 45);
        next(launchApp(), PhoneActivity.class);
        assertNull(App.getInstance().getUserSession());
        assertEquals(45, PrefUtils.getIntPref(PrefUtils.SAVED_APP_VERSION));
    }

    @Test
    public void belowTheMinimumVersionOnlyTheStoreIsOffered() {
        startFresh();
        // Minimum 45 is above 44, so the mandatory dialog shows. Its button opens the store page
        // and finishes the splash.
        saveConfiguration("45", "45", 0);
        SplashActivity splash = launchApp();
        AlertDialog dialog = updateDialog();
        assertTrue(message(dialog).startsWith("Major changes have been made."));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.norverex.yo_wastetrucks", startedBy(splash).getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void belowTheLatestVersionTheUpdateCanBeDeclined() {
        startFresh();
        // Minimum 40 is at or below 44 and latest 45 is above it, so the optional dialog shows.
        // Declining continues to PhoneActivity.
        saveConfiguration("40", "45", 0);
        SplashActivity splash = launchApp();
        AlertDialog dialog = updateDialog();
        assertTrue(message(dialog).startsWith("An update has been made"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        next(splash, PhoneActivity.class);
        settle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void takingTheOptionalUpdateOnlyOpensTheStore() {
        startFresh();
        saveConfiguration("40", "45", 0);
        SplashActivity splash = launchApp();
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.norverex.yo_wastetrucks", startedBy(splash).getDataString());
        settle();
        // Accepting the update starts only the store intent. The splash does not also move on.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aConfigurationOlderThanTwentyMinutesIsFetchedAgain() {
        startFresh();
        // At 1300 seconds, about 21.7 minutes, the saved copy is stale, so it is fetched again.
        // The fetched minimum of 40 replaces 45 and no dialog shows.
        saveConfiguration("45", "45", 1300);
        next(launchApp(), PhoneActivity.class);
        assertEquals("40", App.getInstance().getRemoteConfigurations().getMinimumAppVersion());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
