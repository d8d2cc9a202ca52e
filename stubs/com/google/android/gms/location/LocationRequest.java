// Stand-in for Google Play services' LocationRequest (see GoogleApiClient).
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    long fastestInterval;
    int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Sets the interval between fixes. */
    public LocationRequest b(long millis) {
        interval = millis;
        return this;
    }

    /** Sets the shortest interval between fixes. */
    public LocationRequest a(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Sets the priority. */
    public LocationRequest l(int priority) {
        this.priority = priority;
        return this;
    }
}
