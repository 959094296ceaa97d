/*
 * Checks network availability on a background thread and reports the result on the UI thread. When
 * offline it disables workingSwitch if one is held and shows a snackbar that stays until RETRY is
 * tapped, which starts a new check; when online it re-enables the switch.
 */
package com.norverex.yo_wastetrucks.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Switch;

import com.google.android.material.snackbar.Snackbar;

public class InternetChecker extends AsyncTask <Void, Void, Boolean> {
    private Snackbar connectingSnackbar, noInternetSnackbar;
    private Switch workingSwitch;
    private View view;

    public InternetChecker(View view) {
        this.view = view;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        ConnectivityManager cm = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null test must come
        // first to short-circuit the later calls.
        boolean isConnected = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
        return isConnected;
    }

    @Override
    protected void onPostExecute(Boolean isConnected) {
        if(!isConnected){
            if(workingSwitch != null)
                workingSwitch.setEnabled(false);
            noInternetSnackbar = Snackbar.make(view, "Please check your internet connection", Snackbar.LENGTH_INDEFINITE);

            noInternetSnackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noInternetSnackbar.dismiss();
                    connectingSnackbar = Snackbar.make(view, "Connecting...", Snackbar.LENGTH_SHORT);
                    connectingSnackbar.show();
                    // A fresh instance is needed because an AsyncTask can execute only once.
                    new InternetChecker(view).execute();
                }
            });
            noInternetSnackbar.show();
        } else {
            if(workingSwitch != null)
                workingSwitch.setEnabled(true);
        }
    }

}
