// Stand-in for the Places SDK's AutocompleteSupportFragment: a search field answered by the Geocoding web service.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class AutocompleteSupportFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EditText searchField;
    private CharSequence hint;
    private CharSequence text;
    private PlaceSelectionListener placeSelectionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchField = new EditText(inflater.getContext());
        searchField.setSingleLine(true);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setHint(hint);
        searchField.setText(text);
        // The keyboard's search action takes the first geocoded match at once; the SDK's fragment
        // instead opens its own screen of predictions to choose from.
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            // Enter reports both its key down and key up; one search is enough.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                search(v.getText().toString());
            }
            return true;
        });
        return searchField;
    }

    // Only the name and position are ever given.
    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> fields) {
        return this;
    }

    // The search is not limited to the country here.
    public AutocompleteSupportFragment setCountry(String country) {
        return this;
    }

    public AutocompleteSupportFragment setHint(CharSequence hint) {
        onMainThread(() -> {
            this.hint = hint;
            if (searchField != null) {
                searchField.setHint(hint);
            }
        });
        return this;
    }

    public AutocompleteSupportFragment setText(CharSequence text) {
        onMainThread(() -> {
            this.text = text;
            if (searchField != null) {
                searchField.setText(text);
            }
        });
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        placeSelectionListener = listener;
    }

    private void onMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    /**
     * Asks the Geocoding web service off the UI thread and reports its first result, or an error
     * when it has none, on the UI thread.
     */
    private void search(String query) {
        new Thread(() -> {
            try {
                // Places need not be initialized here, and the key is read when the search runs;
                // the SDK's fragment throws IllegalStateException while Places is uninitialized.
                String url = "https://maps.googleapis.com/maps/api/geocode/json?address="
                        + URLEncoder.encode(query, "UTF-8") + "&key=" + Places.getApiKey();
                HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                String body;
                try (InputStream in = connection.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } finally {
                    connection.disconnect();
                }
                JsonArray results = new Gson().fromJson(body, JsonObject.class).getAsJsonArray("results");
                if (results.size() == 0) {
                    mainHandler.post(() -> placeSelectionListener.onError(new Status(CommonStatusCodes.ERROR, "ZERO_RESULTS")));
                    return;
                }
                JsonObject result = results.get(0).getAsJsonObject();
                String name = result.has("formatted_address")
                        ? result.get("formatted_address").getAsString() : result.get("name").getAsString();
                JsonObject location = result.getAsJsonObject("geometry").getAsJsonObject("location");
                Place place = new Place(name, new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble()));
                mainHandler.post(() -> {
                    setText(name);
                    placeSelectionListener.onPlaceSelected(place);
                });
            } catch (IOException e) {
                mainHandler.post(() -> placeSelectionListener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString())));
            }
        }).start();
    }
}
