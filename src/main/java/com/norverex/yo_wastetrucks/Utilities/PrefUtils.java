/*
 * Keeps the app's settings in one private SharedPreferences file opened through the App instance,
 * so every call needs that instance to exist. The public constants are the keys callers share.
 * Writes use apply(), which updates memory at once and saves to disk later, so a read right after
 * a write already sees the new value. Missing keys read as "", 0 or 0L. Reading a key with the
 * wrong type throws ClassCastException, for example a key stored as a string and read with
 * getIntPref.
 */
package com.norverex.yo_wastetrucks.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's values in one SharedPreferences file.
 */
public class PrefUtils {

    public static final String USER_PROFILE = "USER_PROFILE";
    public static final String COMPANY_PROFILE = "COMPANY_PROFILE";
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String ACCESS_TOKEN_TIME = "ACCESS_TOKEN_TIME";
    public static final String SAVED_APP_VERSION = "SAVED_APP_VERSION";
    public static final String FIREBASE_REMOTE_CONFIGURATIONS = "FIREBASE_REMOTE_CONFIGURATIONS";

    private static final String PREFS_NAME = "yo_wastetrucks_prefs";

    private static SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getSharedPref(String key) {
        // An empty string serves both for "never set" and for a stored empty value.
        return getPreferences().getString(key, "");
    }

    public static void setSharedPref(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void setSharedPref(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void setSharedPref(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void removeSharedPref(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public static int getIntPref(String key) {
        return getPreferences().getInt(key, 0);
    }

    public static long getLongPref(String key) {
        return getPreferences().getLong(key, 0);
    }
}
