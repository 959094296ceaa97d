// Stand-in for the Places SDK's Places: keeps the API key that searches send.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    // Stand-in only: the key AutocompleteSupportFragment sends with its searches.
    public static String getApiKey() {
        return apiKey;
    }
}
