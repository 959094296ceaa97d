/*
 * Asks for the phone-call permission only when the activity does not already hold it. Android
 * returns the user's answer to that activity's permission-result callback, tagged with request
 * code 2, and does not return it here.
 */
package com.norverex.yo_wastetrucks.Utilities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class CheckForPermissions {

    // MapsActivity handles the answer under this request code.
    public static final int CALL_PERMISSION_REQUEST_CODE = 2;

    public static void checkForCallPermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST_CODE);
        }
    }
}
