// Stand-in for the Google Maps SDK's UiSettings: keeps the switches it is given.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean scrollGesturesEnabled = true;
    /**
     * Starts true here, while the SDK's zoom controls start off.
     */
    private boolean zoomControlsEnabled = true;
    private boolean mapToolbarEnabled = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
