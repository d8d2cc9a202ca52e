// Stand-in for Google Play services' fused location provider: it hands on to Android's
// LocationManager and its GPS provider (see GoogleApiClient).
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public Location getLastLocation(GoogleApiClient client) {
        return client.getLocationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        client.requestGpsUpdates(request.interval, listener::onLocationChanged);
    }
}
