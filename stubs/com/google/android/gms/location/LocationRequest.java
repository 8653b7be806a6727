// Stand-in for Google Play services (not the real library): how often and how exactly to locate.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Not used: the stand-in gets updates at most every interval anyway. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Not used: the stand-in always asks the GPS provider. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
