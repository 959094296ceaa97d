/*
 * Holds two small helpers. One turns off the zoom buttons and the map toolbar and hands back the
 * same map object. The other formats epoch milliseconds as a short day-month-year date.
 */
package com.norverex.yo_wastetrucks.Utilities;

import com.google.android.gms.maps.GoogleMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tools {

    // The map settings every map screen shares.
    public static GoogleMap configActivityMaps(GoogleMap googleMap) {
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        return googleMap;
    }

    // For example 1700000000000 gives "14 Nov 2023".
    public static String getFormattedDateShort(long dateTime) {
        // Month names follow the default locale, and the day follows the default time zone.
        SimpleDateFormat newFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        return newFormat.format(new Date(dateTime));
    }
}
