// Stand-in for Google Play services (not the real library): where the camera looks.
package com.google.android.gms.maps.model;

public class CameraPosition {
    /** May be null when the camera has not been placed yet. */
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
