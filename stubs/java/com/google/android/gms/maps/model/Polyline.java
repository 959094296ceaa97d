// Stand-in for the Google Maps SDK's Polyline: a line on a map until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> shownOn;

    public Polyline(PolylineOptions options, List<Polyline> shownOn) {
        this.options = options;
        this.shownOn = shownOn;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public void remove() {
        shownOn.remove(this);
    }
}
