/*
 * Holds the app-wide singleton and the helpers that screens reach through getInstance. Saved
 * session and configuration objects are read back from PrefUtils text with a lenient Gson.
 * getRetrofit builds a new client on every call from the saved configuration, choosing the sandbox
 * or production values by build type. init must be called before checkForLocationPermissions,
 * because the permission request is shown on the context stored there.
 */
package com.norverex.yo_wastetrucks.Utilities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.norverex.yo_wastetrucks.BuildConfig;
import com.norverex.yo_wastetrucks.Model.Company;
import com.norverex.yo_wastetrucks.Model.FirebaseRemoteConfigurations;
import com.norverex.yo_wastetrucks.Model.User;
import com.norverex.yo_wastetrucks.PhoneActivity;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Application: gives access to the saved session and configuration and builds the API client.
 */
public class App extends Application {

    private static final String TAG = "App";
    /**
     * Passed to requestPermissions, so the result arrives in the onRequestPermissionsResult of
     * whichever activity last called init.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    private static App instance;
    // The activity permission prompts are shown on.
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so getInstance is already set
        // when activities use it.
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Each call replaces the previous context, so it holds whichever activity called init most
        // recently.
        this.context = context;
    }

    /**
     * The configuration SplashActivity saved as its toString() text, or null while none is saved.
     */
    public FirebaseRemoteConfigurations getRemoteConfigurations() {
        return readSaved(PrefUtils.FIREBASE_REMOTE_CONFIGURATIONS, FirebaseRemoteConfigurations.class);
    }

    public User getUserSession() {
        return readSaved(PrefUtils.USER_PROFILE, User.class);
    }

    public Company getCurrentCompany() {
        return readSaved(PrefUtils.COMPANY_PROFILE, Company.class);
    }

    // The saved text is toString() output, so it is read leniently.
    private <T> T readSaved(String key, Class<T> type) {
        String saved = PrefUtils.getSharedPref(key);
        // An empty string counts as nothing saved, and callers receive null.
        if (saved.equals(""))
            return null;
        JsonReader reader = new JsonReader(new StringReader(saved));
        reader.setLenient(true);
        return new Gson().fromJson(reader, type);
    }

    /**
     * The API on the configured base URL, sending the API key and the saved access token, with
     * callbacks delivered on the main thread.
     */
    public NorveRexApi getRetrofit() {
        // A saved configuration is required; readSaved gives null when none is saved.
        FirebaseRemoteConfigurations configurations = getRemoteConfigurations();
        final String baseUrl;
        final String apiKey;
        // Debug builds use the sandbox URL and key; all other builds use production.
        if (BuildConfig.DEBUG) {
            baseUrl = configurations.getNorverexBaseUrlSandbox();
            apiKey = configurations.getNorverexApiKeySandbox();
        } else {
            baseUrl = configurations.getGetNorverexBaseUrlProduction();
            apiKey = configurations.getNorverexApiKeyProduction();
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder()
                            .header("X-Api-Key", apiKey)
                            .header("Accept", "application/json");
                    // The token is read on each request, not when the client is built, so a token
                    // saved later is still sent.
                    String accessToken = PrefUtils.getSharedPref(PrefUtils.ACCESS_TOKEN);
                    // With no token saved, requests go out without an Authorization header.
                    if (!accessToken.equals(""))
                        request.header("Authorization", "Bearer " + accessToken);
                    return chain.proceed(request.build());
                })
                .build();

        Gson gson = new GsonBuilder().setLenient().create();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Retrofit rejects a base URL whose path does not end in a slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(mainHandler::post)
                .build();
        return retrofit.create(NorveRexApi.class);
    }

    /**
     * Clears the signed-in session, keeping the saved app version and configuration, and opens
     * PhoneActivity as a fresh task.
     */
    public void logOutUser(Context context, Activity activity) {
        // Only these four keys are removed, so the saved configuration and app version survive a
        // log-out.
        PrefUtils.removeSharedPref(PrefUtils.USER_PROFILE);
        PrefUtils.removeSharedPref(PrefUtils.COMPANY_PROFILE);
        PrefUtils.removeSharedPref(PrefUtils.ACCESS_TOKEN);
        PrefUtils.removeSharedPref(PrefUtils.ACCESS_TOKEN_TIME);

        Intent intent = new Intent(context, PhoneActivity.class);
        // CLEAR_TASK with NEW_TASK empties the back stack, so back cannot return to signed-in
        // screens. NEW_TASK also lets a non-activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        activity.finish();
    }

    // Logs the error body without consuming it, so ErrorUtils can still read it.
    public void parseError(Response<?> response) {
        try {
            // peek reads a copy of the buffered body. Call this only for an unsuccessful response,
            // when errorBody is set.
            Log.e(TAG, "API error " + response.code() + ": " + response.errorBody().source().peek().readUtf8());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void checkForLocationPermissions() {
        // If either location permission is missing, both are requested together.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The cast requires the context given to init to be an Activity.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }
}
