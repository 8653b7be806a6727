// Stand-in for Google Play services (not the real library): a marker placed on a map.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public class Marker {
    private final String id;
    private final String title;
    private final Consumer<Marker> infoWindowShower;

    /** Made by the map, which passes an id unique on it and how to show this marker's info window. */
    public Marker(String id, MarkerOptions options, Consumer<Marker> infoWindowShower) {
        this.id = id;
        this.title = options.getTitle();
        this.infoWindowShower = infoWindowShower;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        infoWindowShower.accept(this);
    }
}
