/*
 * Checks the offline warning on Home for a hauler signed in by e-mail, with the shadowed
 * connectivity service reporting no network from before Home starts.
 */
package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class OfflineTest extends SignInSteps {

    private static final String OFFLINE = "Please check your internet connection";

    // Offline, Home shows the snackbar; RETRY closes it and checks again.
    @Test
    public void offlineSnackbarRetriesTheCheck() {
        // signedIn only returns the intent for Home, so the network can be cut before the activity
        // is launched.
        Intent intent = signedIn();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network stays disconnected for the whole test, so the check that RETRY repeats also
        // finds no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        HomeActivity home = launch(intent);
        View root = home.getWindow().getDecorView();
        waitFor(() -> textsOf(root).contains(OFFLINE));
        View first = find(root, "RETRY");
        assertNotNull(first);
        first.performClick();
        // Passes only once the clicked button has left the window and the offline text is shown
        // again, which takes a new snackbar.
        waitFor(() -> !first.isAttachedToWindow() && textsOf(root).contains(OFFLINE));
    }
}
