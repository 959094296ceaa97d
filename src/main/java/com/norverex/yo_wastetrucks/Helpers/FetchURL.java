/*
 * Fetches a directions document and turns its first route into a line that can be drawn on a map.
 * doInBackground downloads the text, hands the parsed JSON to DataParser, and converts each point
 * of the first route into a LatLng. onPostExecute then passes the result to the context on the UI
 * thread. Any failure becomes null: a network error, bad JSON or an unreadable coordinate. In that
 * case nothing is delivered, so the caller simply never hears back.
 */
package com.norverex.yo_wastetrucks.Helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads a directions response and turns its first route into PolylineOptions off the UI
 * thread. The context must be a TaskLoadedCallback; it receives the route on the UI thread.
 * Parameters: the directions URL, then the travel mode.
 */
public class FetchURL extends AsyncTask<String, Void, PolylineOptions> {

    private static final String TAG = "FetchURL";
    private Context mContext;

    public FetchURL(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected PolylineOptions doInBackground(String... strings) {
        try {
            // The body arrives as one string with its line breaks dropped, which does not change
            // how the JSON parses.
            String data = downloadUrl(strings[0]);
            List<List<HashMap<String, String>>> routes = new DataParser().parse(new JSONObject(data));
            // With no routes there is nothing to draw, so null is returned and onPostExecute skips
            // the callback.
            if (routes.isEmpty())
                return null;

            List<LatLng> points = new ArrayList<>();
            for (HashMap<String, String> point : routes.get(0)) {
                // Each map holds "lat" and "lng" as decimal strings. If either key is missing,
                // parseDouble(null) throws a NullPointerException, which the catch below turns
                // into null.
                points.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
            }
            PolylineOptions lineOptions = new PolylineOptions();
            lineOptions.addAll(points);
            return lineOptions;
        } catch (Exception e) {
            // The failure is only logged at debug level; the caller gets no error, just no
            // callback.
            Log.d(TAG, "Could not load the route: " + e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(PolylineOptions polylineOptions) {
        // The cast throws a ClassCastException if the context does not implement
        // TaskLoadedCallback.
        if (polylineOptions != null)
            ((TaskLoadedCallback) mContext).onTaskDone(polylineOptions);
    }

    private String downloadUrl(String strUrl) throws Exception {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
        try {
            // disconnect in the finally block runs even when connecting or reading throws, and the
            // exception still reaches doInBackground.
            urlConnection.connect();
            InputStream iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line terminators, so the lines are appended with nothing between
            // them.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            return sb.toString();
        } finally {
            urlConnection.disconnect();
        }
    }
}
