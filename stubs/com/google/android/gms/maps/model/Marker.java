// Stand-in for Google Play services (not the real library): a marker placed on a map.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public class Marker {
    private final String title;
    private final Consumer<Marker> infoWindowShower;

    /** Made by the map, which passes how to show this marker's info window. */
    public Marker(MarkerOptions options, Consumer<Marker> infoWindowShower) {
        this.title = options.getTitle();
        this.infoWindowShower = infoWindowShower;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        infoWindowShower.accept(this);
    }
}
