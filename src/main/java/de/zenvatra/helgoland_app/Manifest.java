/*
 * Exposes the app-specific MAPS_RECEIVE permission name as a compile-time string constant.
 */
package de.zenvatra.helgoland_app;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="de.zenvatra.helgoland_app.permission.MAPS_RECEIVE";
    }
}
