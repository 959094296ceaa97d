/*
 * Decides where the app goes at launch. On each start it probes network access on a background
 * task, then reuses the stored Firebase remote configuration or fetches a new one, and compares
 * the installed version code against the configured minimum and latest versions. It then routes
 * the user: to the phone screen when no profile is saved, to logout when the saved app version
 * differs from the installed one, or to the home screen, refreshing the access token first when it
 * is older than the configured expiry. Each step is started from the previous step's callback, so
 * the chain runs in that order. It stops wherever a dialog or retry snackbar waits for the user.
 */
package com.norverex.yo_wastetrucks;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norverex.yo_wastetrucks.Model.FirebaseRemoteConfigurations;
import com.norverex.yo_wastetrucks.Model.NorveRexApiResponse;
import com.norverex.yo_wastetrucks.Utilities.App;
import com.norverex.yo_wastetrucks.Utilities.PrefUtils;

import java.net.InetAddress;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Kept so checkLoginStatus can dismiss a still-open update dialog; dismissing the forced one
     * runs its dismiss listener, which closes the app.
     */
    private AlertDialog forceUpdate;
    private AlertDialog optionalUpdate;
    /**
     * Held in fields because the RETRY handler inside the probe task must dismiss
     * noInternetSnackbar after it has been shown.
     */
    Snackbar noInternetSnackbar;
    Snackbar connectingSnackbar;
    private FirebaseRemoteConfig firebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so coming back to this screen repeats the
        // whole launch check.
        checkInternetConnection();

    }

    /**
     * Final routing step, reached from checkAppVersion when no update is required, or from the
     * optional-update dialog's dismiss. An empty saved profile sends the user to PhoneActivity.
     * Otherwise the version comparison decides between the token check and a logout. It throws
     * only if the package manager cannot find this app's own package.
     */
    private void checkLoginStatus() throws PackageManager.NameNotFoundException {
        if (this.optionalUpdate != null)
            optionalUpdate.dismiss();

        if (this.forceUpdate != null)
            forceUpdate.dismiss();

        if (PrefUtils.getSharedPref(PrefUtils.USER_PROFILE).equals("")) {
            // finish() drops the splash screen so back from the phone screen does not return here.
            startActivity(new Intent(SplashActivity.this, PhoneActivity.class));
            finish();
        } else if (installedVersionIsSameAsSavedVersion()) {
            checkAccessTokenExpiry();
        } else App.getInstance().logOutUser(this, this);

    }

    /**
     * Returns true only when the installed version code equals the saved one. On a mismatch it
     * records the installed code when the saved value is 0 or the installed code is newer, and
     * returns false either way. A newer saved code is left unchanged. Example: saved 0, installed
     * 12 stores 12 and returns false, so checkLoginStatus logs the user out once; the next launch
     * finds 12 equal to 12 and returns true.
     */
    private boolean installedVersionIsSameAsSavedVersion() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        int versionCode = packageInfo.versionCode;
        int savedVersion = getSavedVersion();
        if (versionCode != savedVersion) {
            if (savedVersion == 0) saveNewVersionToSharedPreferences(versionCode);
            else if (versionCode > savedVersion) {
                PrefUtils.removeSharedPref(PrefUtils.SAVED_APP_VERSION);
                PrefUtils.setSharedPref(PrefUtils.SAVED_APP_VERSION, versionCode);
            }
        } else return true;

        return false;
    }

    private int getSavedVersion() {
        return PrefUtils.getIntPref(PrefUtils.SAVED_APP_VERSION);
    }

    private void saveNewVersionToSharedPreferences(int versionCode) {
        PrefUtils.setSharedPref(PrefUtils.SAVED_APP_VERSION, versionCode);
    }

    /**
     * Resolves a host name as a connectivity probe on a background thread; any exception, such as
     * a failed lookup, counts as offline. The result is handled on the main thread in
     * onPostExecute.
     */
    private void checkInternetConnection() {

        class InternetProvider extends AsyncTask<Void, Void, Boolean> {

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    InetAddress ipAddress = InetAddress.getByName("google.com");
                    return !ipAddress.equals("");
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Offline: an indefinite snackbar waits for RETRY, which shows a short
                // "Connecting..." snackbar and starts a fresh probe. The loop repeats until a
                // lookup succeeds.
                if (!result) {
                    noInternetSnackbar = Snackbar.make(getWindow().getDecorView().getRootView(), "Please check your internet connection", Snackbar.LENGTH_INDEFINITE);
                    noInternetSnackbar.setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noInternetSnackbar.dismiss();
                            connectingSnackbar = Snackbar.make(getWindow().getDecorView().getRootView(), "Connecting...", Snackbar.LENGTH_SHORT);
                            displaySnackBarWithBottomMargin(connectingSnackbar);
                            // A new task object is needed because an AsyncTask instance can be
                            // executed only once. This retry uses the default executor, while the
                            // first probe uses the thread pool.
                            new InternetProvider().execute();
                        }
                    });
                    displaySnackBarWithBottomMargin(noInternetSnackbar);
                } else if (App.getInstance().getRemoteConfigurations() != null) {
                    checkForConfigurationExpiry();
                } else fetchRemotes();
            }
        }

        new InternetProvider().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // function used to check whether Firebase remote configurations have expired or not
    private void checkForConfigurationExpiry() {
        // Both times are seconds since the epoch, since the stored timestamp comes from
        // System.currentTimeMillis() / 1000. An age above 1200 seconds (20 minutes) triggers a
        // fetch. Updated at 1000 and now 2300 gives 1300, so it refetches; now 2100 gives 1100 and
        // goes straight to the version check.
        long timeUpdated = App.getInstance().getRemoteConfigurations().getTimeUpdated();
        long configurationAge = getCurrentTime() - timeUpdated;
        if (configurationAge > 20 * 60) {
            fetchRemotes();
        } else checkAppVersion();

    }

    /**
     * Lifts the snackbar's content 150 pixels above its normal bottom position, then shows it. It
     * casts the snackbar view to FrameLayout and its first child's params to
     * FrameLayout.LayoutParams, so it relies on that layout. Calling it twice on one snackbar adds
     * the margin twice.
     */
    public static void displaySnackBarWithBottomMargin(Snackbar snackbar) {
        FrameLayout snackbarView = (FrameLayout) snackbar.getView();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snackbarView.getChildAt(0).getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin + 150);
        snackbarView.getChildAt(0).setLayoutParams(layoutParams);
        snackbar.show();
    }

    /**
     * The 3600-second minimum interval lets the Firebase client return its cached values, without
     * a network call, when the last fetch was under an hour ago. The XML defaults cover keys the
     * server does not define. The listener is bound to this activity, so it is removed when the
     * activity stops.
     */
    private void fetchRemotes() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600).build();

        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> fetch) {
                // On a failed fetch a snackbar offers to fetch again.
                if (fetch.isSuccessful()) {
                    // Values are saved with the current time before the version check reads the
                    // minimum and latest versions.
                    saveRemoteConfigurationsInSharedPreferences(firebaseRemoteConfig);
                    checkAppVersion();
                } else {
                    Log.e("Splash Activity", "Config params not updated: " + fetch.getException());
                    Snackbar fetchFailedSnackbar = Snackbar.make(getWindow().getDecorView().getRootView(), "Settings could not be loaded", Snackbar.LENGTH_INDEFINITE);
                    fetchFailedSnackbar.setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each retry rebuilds the settings and runs the whole fetch again.
                            fetchRemotes();
                        }
                    });
                    displaySnackBarWithBottomMargin(fetchFailedSnackbar);
                }
            }
        });
    }

    /**
     * Both configured versions are strings that must parse as integer version codes. The installed
     * code is tested against the minimum first, then against the latest. With minimum 12 and
     * latest 15, code 11 forces an update, 14 offers an optional one, and 15 or more continues to
     * checkLoginStatus.
     */
    private void checkAppVersion() {
        final String minimumAppVersion = App.getInstance().getRemoteConfigurations().getMinimumAppVersion();
        final String recommendedAppVersion = App.getInstance().getRemoteConfigurations().getLatestAppVersion();

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int installedVersionCode = packageInfo.versionCode;

            if (installedVersionCode < Integer.parseInt(minimumAppVersion)) {
                forceUpdate();
            } else if (installedVersionCode < Integer.parseInt(recommendedAppVersion)) {
                optionalUpdate();
            } else checkLoginStatus();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks use of the app. Continue opens the store page, and any cancel or dismiss, including
     * one caused by Continue or by checkLoginStatus, calls finishAffinity to close this task's
     * activities.
     */
    private void forceUpdate() {
        forceUpdate = new AlertDialog.Builder(SplashActivity.this).setTitle("App Update")
                .setMessage("Major changes have been made.\nPlease update your application to get the best user experience")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPlayStorePage();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishAffinity();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishAffinity();
                    }
                }).show();
    }

    /**
     * NO, YES and cancel all end in a dismiss, whose listener alone continues to checkLoginStatus,
     * so the launch goes on exactly once; after YES the app is finishing and it does not go on.
     */
    private void optionalUpdate() {
        optionalUpdate = new AlertDialog.Builder(SplashActivity.this).setTitle("App Update")
                .setMessage("An update has been made to Yo-Waste\nWould you like to get it for the best experience?")
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPlayStorePage();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (isFinishing())
                            return;
                        try {
                            checkLoginStatus();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
    }

    /**
     * Tries the store app's market: link first. When no app can handle it, startActivity throws
     * ActivityNotFoundException and the web page URL is opened instead. Both paths then close this
     * task's activities so the outdated app does not keep running.
     */
    private void openPlayStorePage() {
        final String appName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
            finishAffinity();
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
            finishAffinity();
        }
    }

    /**
     * Copies each remote key into one FirebaseRemoteConfigurations object and stores its string
     * form under a single preference key. The timestamp argument is in seconds, the unit
     * checkForConfigurationExpiry compares in.
     */
    private void saveRemoteConfigurationsInSharedPreferences(FirebaseRemoteConfig firebaseRemoteConfig) {
        final FirebaseRemoteConfigurations firebaseRemoteConfigurations = new FirebaseRemoteConfigurations(
                firebaseRemoteConfig.getString("storage_facilities"),
                firebaseRemoteConfig.getString("waste_contents"),
                firebaseRemoteConfig.getString("minimum_app_version"),
                firebaseRemoteConfig.getString("latest_app_version"),
                firebaseRemoteConfig.getString("destination_facilities"),
                firebaseRemoteConfig.getString("phone_key"),
                firebaseRemoteConfig.getString("source_system"),
                firebaseRemoteConfig.getLong("token_expiry_time"),
                System.currentTimeMillis() / 1000,
                firebaseRemoteConfig.getString("google_maps_key_android"),
                firebaseRemoteConfig.getString("norverex_api_key_sandbox"),
                firebaseRemoteConfig.getString("norverex_api_key_production"),
                firebaseRemoteConfig.getString("api_base_url_sandbox"),
                firebaseRemoteConfig.getString("api_base_url_production"),
                firebaseRemoteConfig.getString("google_maps_key_geocoding"));
        PrefUtils.setSharedPref(PrefUtils.FIREBASE_REMOTE_CONFIGURATIONS, firebaseRemoteConfigurations.toString());
    }

    // function used to check whether access token has expired or not
    private void checkAccessTokenExpiry() {
        // The age is in seconds and is compared directly with the configured expiry. Example:
        // token saved at 5000, now 8700, expiry 3600 gives age 3700, so the token is refreshed; at
        // 8500 the age is 3100 and the user goes straight home.
        long accessTokenTime = PrefUtils.getLongPref(PrefUtils.ACCESS_TOKEN_TIME);
        long accessTokenAge = getCurrentTime() - accessTokenTime;
        long expiryTimeInConfigurations = App.getInstance().getRemoteConfigurations().getTokenExpiryTime();

        if (accessTokenAge > expiryTimeInConfigurations)
            refreshAccessToken();
        else loginUser();
    }

    private long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * A response without a parsed body, as Retrofit gives for an unsuccessful HTTP status, logs
     * the user out. A network failure only shows the error text and starts no further step.
     */
    private void refreshAccessToken() {
        Call<NorveRexApiResponse> refresh = App.getInstance().getRetrofit().refreshToken();

        refresh.enqueue(new Callback<NorveRexApiResponse>() {
            @Override
            public void onResponse(Call<NorveRexApiResponse> call, Response<NorveRexApiResponse> response) {
                NorveRexApiResponse norveRexApiResponse = response.body();

                if (norveRexApiResponse != null) {
                    String jsonData = norveRexApiResponse.getData();
                    // The data field holds a JSON string; its access_token member becomes the new
                    // token.
                    JsonObject jsonObject = new Gson().fromJson(jsonData, JsonObject.class);
                    String newAccessToken = jsonObject.get("access_token").getAsString();
                    saveNewAccessToken(newAccessToken);
                    loginUser();
                } else
                    App.getInstance().logOutUser(SplashActivity.this, SplashActivity.this);
            }

            @Override
            public void onFailure(Call<NorveRexApiResponse> call, Throwable t) {
                Toast.makeText(SplashActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loginUser() {
        // finish() removes the splash screen from the back stack.
        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        finish();
    }

    private void saveNewAccessToken(String newAccessToken) {
        // Stored in seconds so checkAccessTokenExpiry can subtract it from getCurrentTime directly
        // and restart the expiry window from now.
        long tokenTime = System.currentTimeMillis() / 1000;
        PrefUtils.removeSharedPref(PrefUtils.ACCESS_TOKEN);
        PrefUtils.removeSharedPref(PrefUtils.ACCESS_TOKEN_TIME);
        PrefUtils.setSharedPref(PrefUtils.ACCESS_TOKEN, newAccessToken);
        PrefUtils.setSharedPref(PrefUtils.ACCESS_TOKEN_TIME, tokenTime);
    }
}
